/*
 * Wraps the SDK for the game. A lazily made single instance holds the activity from init and the
 * server id from the last role report. It passes login, logout, exit, role reports and lifecycle
 * callbacks to the SDK. The SDK's answers go back through GameApiHelper, or for exit straight to a
 * Lua function on the engine's GL thread. init must run before exit, since exit posts to the
 * activity that init stores, and a role report should come before pay, which reads the ids that
 * reportRole stores.
 */
package com.lorvevio.chuangqi.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.aimiplay.sdk.AimiplaySdk;

import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * Sits between GameApiHelper and the SDK: it holds the app's SDK settings, hands each call on and
 * brings the SDK's answers back to GameApiHelper.
 */
public class OasSDKHelper {
    private static final String TAG = "Chuanqi";
    /**
     * init reads APP_ID when it runs, so a change only reaches the SDK if made before init; the
     * getters return whatever these public fields hold at the time of the call.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String CHANNEL_ID = "YOUR_CHANNEL_ID";
    public static String SUB_CHANNEL_ID = "YOUR_SUB_CHANNEL_ID";
    public static String SDK_ID = "YOUR_SDK_ID";

    private static OasSDKHelper mInstance;
    private AppActivity mActivity;
    /**
     * Empty until reportRole runs; pay sends it as the server id, so a pay before any role report
     * sends an empty one.
     */
    private String mServerId = "";

    public static synchronized OasSDKHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OasSDKHelper();
        }
        return mInstance;
    }

    public String getAppId() {
        return APP_ID;
    }

    public String getChannelId() {
        return CHANNEL_ID;
    }

    public String getSubChannelId() {
        return SUB_CHANNEL_ID;
    }

    public String getSdkid() {
        return SDK_ID;
    }

    public void init(AppActivity activity) {
        mActivity = activity;
        // Every result code is logged, but only code 0 tells GameApiHelper that init is done; any
        // other code ends here.
        AimiplaySdk.getInstance().init(activity, APP_ID, new AimiplaySdk.Callback() {
            @Override
            public void onResult(int code, String... data) {
                Log.e(TAG, "sdk init: " + code);
                if (code == 0) {
                    GameApiHelper.initCompleted();
                }
            }
        });
    }

    public void login() {
        AimiplaySdk.getInstance().login(new AimiplaySdk.Callback() {
            @Override
            public void onResult(int code, String... data) {
                if (code != 0) {
                    Log.e(TAG, "sdk login failed: " + code);
                    return;
                }
                // On success data[0] is kept as the platform user name for pay's username field,
                // and it goes to checkLogin together with data[1] and the channel id; a failed
                // login only logs its code.
                GameApiHelper.platform_username = data[0];
                GameApiHelper.checkLogin(getChannelId(), data[0], data[1]);
            }
        });
    }

    public void logout() {
        AimiplaySdk.getInstance().logout(new AimiplaySdk.Callback() {
            @Override
            public void onResult(int code, String... data) {
                // The result code is not checked, so GameApiHelper hears of every logout answer.
                GameApiHelper.onLogoutCallback();
            }
        });
    }

    public void exit(final int luaFunctionId) {
        AimiplaySdk.getInstance().exit(new AimiplaySdk.Callback() {
            @Override
            public void onResult(int code, String... data) {
                if (code != 0) {
                    return;
                }
                // Lua functions are called through the engine's bridge on the GL thread; the
                // function is retained for the call, gets an empty string, and is released after
                // it. A non-zero code leaves it uncalled.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }
        });
    }

    public void setRoleData(String server_id, String server_name, String role_id, String role_name,
                            String role_level) {
        reportRole("roleData", server_id, server_name, role_id, role_name, role_level);
    }

    public void setCreateRole(String server_id, String server_name, String role_id, String role_name,
                              String role_level) {
        reportRole("createRole", server_id, server_name, role_id, role_name, role_level);
    }

    public void setEnterServerData(String server_id, String server_name, String role_id, String role_name,
                                   String role_level, String vip_level, String balance, String party_name,
                                   String create_time) {
        reportRole("enterServer", server_id, server_name, role_id, role_name, role_level,
                vip_level, balance, party_name, create_time);
    }

    public void setLevelUpgrade(String server_id, String server_name, String role_id, String role_name,
                                String role_level, String vip_level, String balance, String party_name,
                                String create_time) {
        reportRole("levelUpgrade", server_id, server_name, role_id, role_name, role_level,
                vip_level, balance, party_name, create_time);
    }

    /**
     * role starts with server_id, server_name, role_id; the ids are kept for pay.
     */
    private void reportRole(String type, String... role) {
        // In every setter's order role[0] is the server id and role[2] the role id, e.g. ("s1",
        // "S1", "r1", ...) stores s1 and r1; the whole array then goes to the SDK under type.
        mServerId = role[0];
        GameApiHelper.platform_roleid = role[2];
        AimiplaySdk.getInstance().submitRoleData(type, role);
    }

    /**
     * Opens the game server's order page in the web panel.
     */
    public void pay(int id, String name, int price, int count, String dec, int product) {
        // The seven values fill PAY_URL's slots in order: product name, user name, amount, role
        // id, server id, app id and remarks. amount is price * count, so 6 and 100 give 600;
        // URLEncoder turns a space into '+', so "guest 1" becomes guest+1.
        String url = String.format(GameApiHelper.PAY_URL,
                URLEncoder.encode(name),
                URLEncoder.encode(GameApiHelper.platform_username),
                URLEncoder.encode(String.valueOf(price * count)),
                URLEncoder.encode(GameApiHelper.platform_roleid),
                URLEncoder.encode(mServerId),
                URLEncoder.encode(GameApiHelper.getAppId()),
                URLEncoder.encode(dec));
        Log.e(TAG, "pay url: " + url);
        // -1 for both width and height makes the panel fill the screen.
        GameApiHelper.loadHTML(url, -1, -1);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AimiplaySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * From here on, each callback is handed to the SDK's onLifecycle under its own name, with the
     * same arguments.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AimiplaySdk.getInstance().onLifecycle("onActivityResult", requestCode, resultCode, data);
    }

    public void onRestart() {
        AimiplaySdk.getInstance().onLifecycle("onRestart");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        AimiplaySdk.getInstance().onLifecycle("onConfigurationChanged", newConfig);
    }

    public void onNewIntent(Intent newIntent) {
        AimiplaySdk.getInstance().onLifecycle("onNewIntent", newIntent);
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        AimiplaySdk.getInstance().onLifecycle("onKeyDown", keyCode, event);
    }

    public void onBackPressed() {
        AimiplaySdk.getInstance().onLifecycle("onBackPressed");
    }

    public void onStart() {
        AimiplaySdk.getInstance().onLifecycle("onStart");
    }

    public void onStop() {
        AimiplaySdk.getInstance().onLifecycle("onStop");
    }

    public void onPause() {
        AimiplaySdk.getInstance().onLifecycle("onPause");
    }

    public void onResume() {
        AimiplaySdk.getInstance().onLifecycle("onResume");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        AimiplaySdk.getInstance().onLifecycle("onWindowFocusChanged", hasFocus);
    }

    public void onDestroy() {
        AimiplaySdk.getInstance().onLifecycle("onDestroy");
    }
}
