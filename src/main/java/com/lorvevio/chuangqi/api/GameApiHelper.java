/*
 * Static bridge between the Cocos2d-x Lua layer and the Android activity. init stores the
 * AppActivity and reads the app, channel, sub-channel and sdk ids from OasSDKHelper. It then
 * starts SDK initialization, either at once or after fetching a channel id over HTTP with up to
 * four attempts driven through mHandler. Lua registers retained function ids for login and logout
 * results; checkLogin signs the login parameters, queries a primary and then a backup login server
 * on a worker thread, and hands the body to Lua on the GL thread, buffering it if no handler is
 * registered yet. Login calls made before initCompleted are held and replayed once, and most other
 * methods forward activity lifecycle events and role or payment data to OasSDKHelper unless
 * GAME_TEST is set.
 */
package com.lorvevio.chuangqi.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiHelper {
    private static final String TAG = "Chuanqi";
    private static AppActivity mActivity;
    /**
     * Chooses between fetching the channel id from CHANNEL_ID_URL before SDK init and using the id
     * read in init; init resets it to false.
     */
    public static boolean isUseDynamicChannel = false;
    /**
     * getChannelId returns this value itself, instead of the channel id, whenever the sdk id
     * equals it.
     */
    public static String YSDKID = "YOUR_YSDK_ID";
    /**
     * Lua function ids retained through Cocos2dxLuaJavaBridge; 0 means no handler is registered,
     * and each setter releases the previous id before keeping the new one.
     */
    private static int mLoginCallbackHandler, mLogoutCallbackHandler;

    /**
     * Login result that arrived while no login handler was registered; only the latest one is
     * kept, and setLoginCallbackHandler delivers and clears it.
     */
    private static String mretLoginStr;
    /**
     * Set by initCompleted; until then login only records a pending request.
     */
    private static boolean mInited;
    /**
     * A non-null value marks a login requested before initialization finished.
     */
    private static String mLoginArg;

    /**
     * When true, the SDK forwarding methods return without calling OasSDKHelper; init sets it to
     * false.
     */
    private static boolean GAME_TEST; // 统一的GAME_TEST开关
    public static String platform_roleid = "";
    public static String platform_username = "";
    public static String platform_channelid = "";
    public static String platform_channelname = "";

    private static String sdkId = "";

    /**
     * Query prefix for the channel lookup; getTopChannel appends the sdk, sdkapp, sdkid and cps
     * parameters.
     */
    public static final String CHANNEL_ID_URL = "http://login.example/liehuo3/index.php/Home/Client/pkg_info.html?";
    /**
     * Uses positional %n$s specifiers, so each String.format call must pass its arguments in index
     * order: channel, uid, token, version, app id, sub-channel, device id, sdk id, sdk app, sdk
     * name, phone model, sign.
     */
    public static final String SERVICE_URL = "http://login.example/liehuo3/index.php/Home/Login/login?plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&sdk=%10$s&phone_model=%11$s&sign=%12$s";
    /**
     * Backup login host, used when the primary request yields null; it has no %10$s, so the sdk
     * name argument passed at that position is left out of the URL.
     */
    public static final String SERVICE_URL_IP = "http://login-backup.example/liehuo3/index.php/Home/Login/login?plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&phone_model=%11$s&sign=%12$s";
    public static final String PAY_URL = "http://login.example/liehuo3/index.php/Home/v/pay_action/order_sign/7169.html?productname=%1$s&username=%2$s&amount=%3$s&roleid=%4$s&serverid=%5$s&appid=%6$s&remarks=%7$s";
    /**
     * Signature source string: the keys appear in alphabetical order and a fixed suffix follows
     * the version value, so checkLogin must pass eleven arguments in exactly this order, and the
     * server must build the same string to verify the sign.
     */
    public static final String LOGIN_PARAM = "aid=%1$s&cd=%2$s&cps=%3$s&phone_model=%4$s&plat=%5$s&pwd=%6$s&sdk=%7$s&sdkapp=%8$s&sdkid=%9$s&sid=%10$s&v=%11$sYOUR_SIGN_SALT";

    /**
     * Synchronized with setLoginCallbackHandler, so a result cannot slip in between the handler
     * check and the buffering in mretLoginStr.
     */
    public static synchronized void onLoginCallback(final String result) {
        // With no Lua handler yet, the result is kept for later delivery instead of being dropped;
        // a newer result overwrites an older one.
        if (mLoginCallbackHandler == 0) {
            mretLoginStr = result;
            return;
        }
        // The Lua function runs on the GL thread, because this method is called from the HTTP
        // worker thread started in checkLogin.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallbackHandler, result);
            }
        });
    }

    private static String mAppId;
    private static String yijieAppId;
    public static String mChannelId;
    private static String mSubChannelId;
    private static String TakingDataId = "";
    private static GetChannelNetWorkImpLister mChannelListener;
    /**
     * Starts at 1, and each channel response increments it before mHandler checks it.
     */
    private static int mGetChannelCount = 1;
    /**
     * Receives the outcome of each channel-id request from the worker thread: what 0 shows a
     * network error toast, and what 1 decides between retrying the request and starting the SDK.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e(TAG, "网络链接异常！");
                    Toast.makeText(mActivity, "获取channelId异常，网络连接出现异常！", Toast.LENGTH_SHORT).show();
                    break;
                // Retry while there is no id and the count is at most 4. The first response raises
                // the count to 2, the second to 3 and the third to 4, and each of these retries;
                // the fourth raises it to 5 and falls to the else branch. At most four requests
                // are sent in total.
                case 1:
                    // 如果渠道号为null 并且连接服务器没超过4次
                    if (mChannelId == null && mGetChannelCount <= 4) {
                        Log.e(TAG, "mChannelId == null");
                        getTopChannel(mChannelListener);
                    } else {
                        // After the last attempt without an id, fall back to "0000" so that
                        // initSDK and getChannelId still have a value.
                        if (mChannelId == null) {
                            Toast.makeText(mActivity, "error:channleId == null", Toast.LENGTH_LONG).show();
                            mChannelId = "0000";
                        }
                        // On the dynamic path the SDK is initialized only here, after the channel
                        // id has been settled, which is why that branch in init does not call
                        // initSDK itself.
                        initSDK();
                        Log.e(TAG, "初始化调用-initYJ():" + mChannelId);
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing when no logout handler is registered; unlike login, nothing is buffered.
     */
    public static void onLogoutCallback() {
        if (mLogoutCallbackHandler == 0) {
            return;
        }
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallbackHandler, "");
            }
        });
    }

    /**
     * Posts to the UI thread before asking the activity to load the page at the given size.
     */
    public static void loadHTML(String url, int width, int height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.loadUrl(url, width, height);
            }
        });
    }

    public static void updateApp(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.substring(url.lastIndexOf(".") + 1, url.length()).equals("apk")) {
                    UpdateManager.getInstance().start(mActivity, url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    public static void init(AppActivity act) {
        Log.e(TAG, "GameApiHelper init");
        mActivity = act;
        GAME_TEST = false;
        isUseDynamicChannel = false;
        // The ids are read before the channel lookup and SDK init, because getTopChannel and the
        // later login signing read them through the getters.
        mChannelId = OasSDKHelper.getInstance().getChannelId();
        mSubChannelId = OasSDKHelper.getInstance().getSubChannelId();
        mAppId = OasSDKHelper.getInstance().getAppId();
        sdkId = OasSDKHelper.getInstance().getSdkid();

        SharedPreferences sharedPreferencesPrivate = act.getSharedPreferences("private_sp", Context.MODE_PRIVATE);
        Log.e(TAG, "gameapihelper init agree___" + sharedPreferencesPrivate.getBoolean("agree", false));
        // If the "agree" flag in private_sp is not already true, it is written as true with
        // commit, which writes synchronously, so the value is stored before SDK init starts below.
        if (sharedPreferencesPrivate == null || !sharedPreferencesPrivate.getBoolean("agree", false)) {
            SharedPreferences sp = mActivity.getSharedPreferences("private_sp", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean("agree", true);
            editor.commit();
            boolean agree = sp.getBoolean("agree", false);
            boolean agreeDefaultTrue = sp.getBoolean("agree", true);
            Log.e(TAG, "gameapihelper init agree222___" + agree);
            Log.e(TAG, "gameapihelper init agree333___" + agreeDefaultTrue);
        }
        // isUseDynamicChannel was reset to false above, so this call takes the static branch and
        // runs initSDK directly.
        if (GameApiHelper.isUseDynamicChannel) {
            // 动态channelId：先不给初值，从服务器获取后再初始化SDK
            mChannelId = null;
            mChannelListener = new GetChannelNetWorkImpLister();
            getTopChannel(mChannelListener);
        } else {
            // 静态的就立刻初始化SDK
            initSDK();
        }
    }

    public static void initSDK() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().init(mActivity);
    }

    /**
     * Fetches the channel JSON on a new thread and always passes a string to the listener. On
     * success that is the body with its lines joined without breaks; if anything fails it is "0",
     * and message 0 is also sent for the error toast.
     */
    private static void getTopChannel(final GetChannelNetWorkLister channelListener) {
        final String strUrl = CHANNEL_ID_URL + "sdk=" + "yijie" + "&sdkapp=" + GameApiHelper.getYijieAppId() + "&sdkid=" + GameApiHelper.getSDKId() + "&cps=" + GameApiHelper.getSubChannelId();
        Log.e(TAG + ":channel-URL:", strUrl);
        new Thread(new Runnable() {
            String result = "0";

            HttpURLConnection connection = null;
            InputStreamReader in = null;

            @Override
            public void run() {
                try {
                    URL url = new URL(strUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // Only the read is bounded, at 5000 ms; the connect step keeps the
                    // connection's default timeout.
                    connection.setReadTimeout(5000);
                    in = new InputStreamReader(connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(in);
                    StringBuffer strBuffer = new StringBuffer();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    result = strBuffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after the finally block, so the listener is called on this worker thread
                // whether or not the request succeeded.
                channelListener.getNetChannelJson(result);
            }
        }).start();
    }

    /**
     * Accepts a device token and does nothing with it.
     */
    public static void bindingDeviceToken(String token) {
        return;
    }

    /**
     * The YSDKID sdk reports its own id as the channel; otherwise a missing channel id becomes
     * "0000".
     */
    public static String getChannelId() {
        if (getSDKId().equals(YSDKID)) {
            Log.e(TAG, "getChannleId: " + YSDKID);
            return YSDKID;
        }

        Log.e(TAG, "getChannleId: " + mChannelId);
        return mChannelId == null ? "0000" : mChannelId;
    }

    public static String getSDKId() {
        return sdkId;
    }

    /**
     * Always returns 0.
     */
    public static int isShowSelfLoginView() {
        return 0;
    }

    /**
     * Receives the raw channel lookup response and is invoked on the request thread.
     */
    public static interface GetChannelNetWorkLister {
        void getNetChannelJson(String result);
    }

    public static class GetChannelNetWorkImpLister implements GetChannelNetWorkLister {

        /**
         * Counts the attempt, parses the reply and posts message 1, so the retry-or-init decision
         * runs on mHandler's thread rather than on the worker.
         */
        @Override
        public void getNetChannelJson(String result) {
            mGetChannelCount++;
            // 如果返回不为0的数据，才进行json解析
            if (!result.equals("0")) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("code");
                    // Code 0 turns the numeric channel field into a string, so 1024 gives "1024";
                    // code 1 forces "0000". Other codes, and JSON errors (which are only logged),
                    // leave mChannelId unchanged, so the handler may retry.
                    if (code == 0) {
                        // 0是正常渠道，向服务器获取渠道号
                        mChannelId = jo.getInt("channel") + "";
                    } else if (code == 1) {
                        // 1是被过滤渠道
                        mChannelId = "0000";
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException->" + "解析返回异常：" + result);
                }
            }
            Log.e(TAG, "第" + (mGetChannelCount - 1) + "次开始请求channelId，result=" + result + " mChannelId=" + mChannelId);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns the default display size as width_height, for example "1080_2340", read from
     * Display.getSize.
     */
    public static String isSpecialPhone() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x + "_" + size.y;
    }

    public static String getAppId() {
        return mAppId;
    }

    public static String getYijieAppId() {
        return yijieAppId;
    }

    public static String getYijieValue(String str) {
        // Strips braces and hyphens and upper-cases the rest, so "{ab-12}" becomes "AB12".
        return str.replace("{", "").replace("}", "").replace("-", "").toUpperCase();
    }

    public static String getSubChannelId() {
        return mSubChannelId;
    }

    /**
     * Marks the SDK ready. If a login was requested earlier, the marker is cleared before calling
     * login, so the replay happens once and login does not queue it again.
     */
    public static void initCompleted() {
        Log.e(TAG, "初始化完成");
        mInited = true;
        if (mLoginArg != null) {
            mLoginArg = null;
            login();
        }
    }

    /**
     * Builds the signature on the caller's thread, then runs the network requests on a new thread
     * and reports the result through onLoginCallback.
     */
    public static void checkLogin(final String channelId, final String uid, final String token) {
        final String deviceId = DeviceUtils.getDeviceId();
        // The sdk and sdkapp values are empty here, matching the empty strings placed in the
        // static login URL below, so the signed values and the sent values agree.
        String signParams = String.format(LOGIN_PARAM, getAppId(), deviceId,
                getSubChannelId(), DeviceUtils.getDeviceModel(),
                channelId, token, "", "", getSDKId(), uid, getVersion());
        // Hash of the parameter string from DeviceUtils; the device id captured above is used in
        // both the signature and the URL.
        final String sign = DeviceUtils.stringToMD5(signParams);
        Log.e(TAG, "checkLogin sign_str: " + sign);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url;
                // The dynamic branch fills the sdk app and sdk name positions and passes no phone
                // model or sign.
                if (isUseDynamicChannel) {
                    url = String.format(SERVICE_URL,
                            URLEncoder.encode(channelId),
                            URLEncoder.encode(uid),
                            URLEncoder.encode(token),
                            URLEncoder.encode(getVersion()),
                            URLEncoder.encode(getAppId()),
                            URLEncoder.encode(getSubChannelId()),
                            URLEncoder.encode(deviceId),
                            URLEncoder.encode(getSDKId()),
                            URLEncoder.encode(getYijieAppId()),
                            URLEncoder.encode("yijie"));
                } else {
                    url = String.format(SERVICE_URL,
                            URLEncoder.encode(channelId),
                            URLEncoder.encode(uid),
                            URLEncoder.encode(token),
                            URLEncoder.encode(getVersion()),
                            URLEncoder.encode(getAppId()),
                            URLEncoder.encode(getSubChannelId()),
                            URLEncoder.encode(deviceId),
                            URLEncoder.encode(getSDKId()),
                            "", "",
                            URLEncoder.encode(DeviceUtils.getDeviceModel()),
                            URLEncoder.encode(sign));
                }
                // executeHttpGet returns null only when the request threw, so an empty body from
                // the server is passed on as it is and does not trigger the backup request.
                String result = executeHttpGet(url);
                Log.e(TAG, "checkLogin result: " + result);

                // 主域名失败时改用备用地址
                if (result == null) {
                    // Uses the same arguments against SERVICE_URL_IP, so the backup server
                    // receives the same signed parameters.
                    String backupUrl = "";
                    if (isUseDynamicChannel) {
                        backupUrl = String.format(SERVICE_URL_IP,
                                URLEncoder.encode(channelId),
                                URLEncoder.encode(uid),
                                URLEncoder.encode(token),
                                URLEncoder.encode(getVersion()),
                                URLEncoder.encode(getAppId()),
                                URLEncoder.encode(getSubChannelId()),
                                URLEncoder.encode(deviceId),
                                URLEncoder.encode(getSDKId()),
                                URLEncoder.encode(getYijieAppId()), URLEncoder.encode("yijie"));
                    } else {
                        backupUrl = String.format(SERVICE_URL_IP,
                                URLEncoder.encode(channelId),
                                URLEncoder.encode(uid),
                                URLEncoder.encode(token),
                                URLEncoder.encode(getVersion()),
                                URLEncoder.encode(getAppId()),
                                URLEncoder.encode(getSubChannelId()),
                                URLEncoder.encode(deviceId),
                                URLEncoder.encode(getSDKId()),
                                "", "",
                                URLEncoder.encode(DeviceUtils.getDeviceModel()),
                                URLEncoder.encode(sign));
                    }
                    result = executeHttpGet(backupUrl);
                }

                // 两个地址都失败时交给Lua空串，不交null
                onLoginCallback(result == null ? "" : result);
            }
        }).start();
    }

    /**
     * Blocking GET meant for worker threads. Lines are concatenated without separators, and any
     * exception yields null, including the IOException that HttpURLConnection raises from
     * getInputStream for HTTP error statuses.
     */
    public static String executeHttpGet(String url) {
        String result = null;
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        try {
            URL theUrl = new URL(url);

            connection = (HttpURLConnection) theUrl.openConnection();
            connection.setReadTimeout(5000);
            in = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }

            result = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block disconnects and closes the reader whichever way the try ended.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Blocking POST that sends data as a JSON body, encoded in the platform default charset. It
     * returns the joined body for status 200 and null for any other status, and it rethrows I/O
     * errors as RuntimeException, so callers get an unchecked exception rather than null on a
     * network failure.
     */
    public static String executeHttpPost(String url, String data) {
        String ret = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String msg = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            int responseCode = conn.getResponseCode();
            Log.e(TAG, "responseCode:" + responseCode);
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                while ((msg = reader.readLine()) != null) {
                    response.append(msg);
                }
                ret = response.toString();
            } else {   // 失败时，不返回任何数据
                ret = null;
            }
        } catch (ProtocolException e) {
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The reader is closed after disconnect, and errors from closing it are ignored.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Returns the versionName of the installed package, or null if the lookup fails; this value is
     * sent as v in the login URL and signature.
     */
    public static String getVersion() {
        String version = null;
        try {
            /**
             * 获取包管理器
             */
            PackageManager pm = mActivity.getPackageManager();
            /**
             * 获取包信息;因为是获取版本号，所以设置为0默认值
             */
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void logout() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().logout();
    }

    public static void setRoleData(String server_id, String server_name, String role_id, String role_name,
                                   String role_level) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().setRoleData(server_id, server_name, role_id, role_name, role_level);
    }

    public static void setCreateRole(String server_id, String server_name, String role_id, String role_name,
                                     String role_level) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().setCreateRole(server_id, server_name, role_id, role_name, role_level);
    }

    /**
     * Releases the previous handler before retaining the new id, so only one Lua function is held,
     * then delivers any result that onLoginCallback buffered.
     */
    public static synchronized void setLoginCallbackHandler(
            final int luaFunctionId) {
        if (mLoginCallbackHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginCallbackHandler);
        }
        mLoginCallbackHandler = luaFunctionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginCallbackHandler);

        if (mretLoginStr != null) {
            // Delivered through onLoginCallback so that it is posted to the GL thread; the
            // reentrant monitor lets this synchronized call nest inside this one.
            onLoginCallback(mretLoginStr);
            mretLoginStr = null;
        }
    }

    /**
     * Same retain and release pattern as the login handler, but with no buffering of earlier
     * results.
     */
    public static void setLogoutCallbackHandler(
            final int luaFunctionId) {
        if (mLogoutCallbackHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutCallbackHandler);
        }
        mLogoutCallbackHandler = luaFunctionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutCallbackHandler);
    }

    /**
     * Before initCompleted the request is only recorded, so repeated early calls still produce a
     * single replay.
     */
    public static void login() {
        if (!mInited) {
            mLoginArg = "Login";
            return;
        }
        if (GAME_TEST) {
            return;
        }

        OasSDKHelper.getInstance().login();
    }

    public static void pay(int id, String name, int price, int count, String dec, int product) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().pay(id, name, price, count, dec, product);
    }

    /**
     * In test mode the Lua callback is invoked directly on the GL thread with an empty string,
     * retained and released around the call, so the exit flow still reaches Lua; otherwise the
     * function id is handed to OasSDKHelper.
     */
    public static void exit(final int luaFunctionId) {
        if (GAME_TEST) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
            return;
        }
        OasSDKHelper.getInstance().exit(luaFunctionId);
    }

    /**
     * Returns in both branches and does nothing.
     */
    public static void destoryLua() {
        if (GAME_TEST) {
            return;
        }
        return;
    }

    public static void setEnterServerData(String server_id, String server_name, String role_id, String role_name,
                                          String role_level, String vip_level, String balance, String party_name,
                                          String create_time) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().setEnterServerData(server_id, server_name, role_id, role_name, role_level,
                vip_level, balance, party_name, create_time);
    }

    public static void setLevelUpgrade(String server_id, String server_name, String role_id, String role_name,
                                       String role_level, String vip_level, String balance, String party_name,
                                       String create_time) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().setLevelUpgrade(server_id, server_name, role_id, role_name, role_level,
                vip_level, balance, party_name, create_time);
    }

    /**
     * This and the following lifecycle methods forward their arguments to the OasSDKHelper method
     * of the same name, unless GAME_TEST is set.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRestart() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onRestart();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onNewIntent(Intent newIntent) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onNewIntent(newIntent);
    }

    public static void onKeyDown(int keyCode, KeyEvent event) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onKeyDown(keyCode, event);
    }

    public static void onBackPressed() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onBackPressed();
    }

    public static void onStart() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onStart();
    }

    public static void onStop() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onStop();
    }

    public static void onPause() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onPause();
    }

    public static void onResume() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onResume();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onDestroy() {
        if (GAME_TEST) {
            return;
        }
        OasSDKHelper.getInstance().onDestroy();
    }

    /**
     * Opens the given link with ACTION_VIEW; failures, such as no app handling the scheme, are
     * only logged.
     */
    public static void intentToQQ(String qqAddr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(qqAddr));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the url with whatever app handles ACTION_VIEW; exceptions are logged and otherwise
     * ignored.
     */
    public static void openSafari(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地软件版本号名称
     */
    public static String getAppVersion() {
        // Reads the same versionName as getVersion and likewise returns null when the package
        // lookup fails.
        String versionName = null;
        try {
            PackageInfo packageinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    0);
            versionName = packageinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
