/*
 * Robolectric tests that start the game through the consent dialog and drive GameApiHelper end to
 * end against a local LoginServer. Results are read from the log: the SDK's and the Lua bridge's
 * calls show up as log lines, which GameHost searches. Work handed to other threads is awaited
 * with GameHost.waitUntil, and work already posted to the main looper is run with idle, before
 * each check.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvevio.chuangqi.api.GameApiHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import loginserver.LoginServer;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameApiHelperTest {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;
    private ActivityController<AppActivity> controller;
    private AppActivity game;

    @Before
    public void startGame() throws Exception {
        // Each test gets a fresh server that serves from its own temporary folder, and a game
        // started by tapping the consent button.
        server = new LoginServer(files.getRoot());
        controller = GameHost.startGame();
        game = controller.get();
    }

    @After
    public void stopServer() {
        // Runs after each test, whether it passed or failed.
        server.stop();
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper; tasks that other threads post later
        // need waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int loginCode(int luaFunctionId) throws Exception {
        // Login answers arrive from other threads, so this polls until the Lua function has been
        // called, then reads code from its JSON string.
        GameHost.waitUntil(() -> GameHost.luaCall(luaFunctionId) != null);
        return new JSONObject(GameHost.luaCall(luaFunctionId)).getInt("code");
    }

    private static Intent awaitStarted() throws Exception {
        GameHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return GameHost.nextStarted();
    }

    @Test
    public void gameStartKeepsAgreeAndInitialisesSdk() {
        // Tapping agree is expected to store agree=true, and the SDK is expected to have logged
        // init with APP_ID.
        assertTrue(app.getSharedPreferences("private_sp", 0).getBoolean("agree", false));
        assertTrue(GameHost.logged("AimiplaySdk", "init appId=YOUR_APP_ID"));
        assertTrue(GameHost.logged("Chuanqi", "初始化完成"));
    }

    @Test
    public void loginAnswerReachesLuaCallback() throws Exception {
        GameApiHelper.setLoginCallbackHandler(1);
        GameApiHelper.login();
        assertEquals(0, loginCode(1));
        // The Lua answer's sid must equal the user name that the SDK's login gave.
        assertTrue(GameHost.luaCall(1).contains("\"sid\":\"" + GameApiHelper.platform_username + "\""));
    }

    @Test
    public void loginBranches() throws Exception {
        GameApiHelper.setLoginCallbackHandler(0);
        // The test expects an answer that arrives while handler 0 is set to reach handler 2 once
        // that handler is set.
        GameApiHelper.onLoginCallback("{\"code\":0}");
        GameApiHelper.setLoginCallbackHandler(2);
        assertEquals(0, loginCode(2));

        // As on the game's first start, login is asked for before the SDK's init has answered.
        Field inited = GameApiHelper.class.getDeclaredField("mInited");
        inited.setAccessible(true);
        // null is passed as the target because mInited is static.
        inited.setBoolean(null, false);
        GameApiHelper.setLoginCallbackHandler(8);
        GameApiHelper.login();
        // Until init has answered, login must not reach the SDK; the test expects the login to go
        // on after initSDK.
        assertFalse(GameHost.logged("AimiplaySdk", "login uid="));
        GameApiHelper.initSDK();
        assertEquals(0, loginCode(8));

        // With the first login host down, the test still expects code 0, so login must succeed
        // through another host.
        server.downHosts.add("login.example");
        GameApiHelper.setLoginCallbackHandler(3);
        GameApiHelper.login();
        assertEquals(0, loginCode(3));

        // A different salt on the server is expected to turn the answer into code 1.
        server.salt = "another salt";
        GameApiHelper.setLoginCallbackHandler(4);
        GameApiHelper.login();
        assertEquals(1, loginCode(4));

        // With both hosts down, the Lua function gets an empty string instead of JSON.
        server.downHosts.add("login-backup.example");
        GameApiHelper.setLoginCallbackHandler(7);
        GameApiHelper.login();
        GameHost.waitUntil(() -> GameHost.luaCall(7) != null);
        assertEquals("", GameHost.luaCall(7));
    }

    @Test
    public void logoutCallsLuaLogoutCallback() {
        GameApiHelper.setLogoutCallbackHandler(5);
        GameApiHelper.logout();
        // The logout answer reaches Lua through the main looper, so idle runs it.
        idle();
        assertEquals("", GameHost.luaCall(5));
    }

    @Test
    public void exitCallsTheGivenLuaFunction() {
        GameApiHelper.exit(6);
        // idle runs what exit posted; the release log line shows the function was released after
        // its call.
        idle();
        assertEquals("", GameHost.luaCall(6));
        assertTrue(GameHost.logged("Cocos2dxLuaJavaBridge", "releaseLuaFunction 6"));
    }

    @Test
    public void roleReportsReachSdk() {
        GameApiHelper.setRoleData("s1", "S1", "r1", "Hero", "1");
        GameApiHelper.setCreateRole("s1", "S1", "r1", "Hero", "1");
        GameApiHelper.setEnterServerData("s1", "S1", "r1", "Hero", "2", "0", "10", "guild", "100");
        GameApiHelper.setLevelUpgrade("s1", "S1", "r1", "Hero", "3", "0", "10", "guild", "100");
        // The SDK logs each report's type followed by its arguments in order.
        assertTrue(GameHost.logged("AimiplaySdk", "roleData [s1, S1, r1, Hero, 1]"));
        assertTrue(GameHost.logged("AimiplaySdk", "createRole [s1, S1, r1, Hero, 1]"));
        assertTrue(GameHost.logged("AimiplaySdk", "enterServer [s1, S1, r1, Hero, 2, 0, 10, guild, 100]"));
        assertTrue(GameHost.logged("AimiplaySdk", "levelUpgrade [s1, S1, r1, Hero, 3, 0, 10, guild, 100]"));
    }

    @Test
    public void payOpensOrderPageInPanel() {
        GameApiHelper.platform_username = "guest 1";
        GameApiHelper.setEnterServerData("s1", "S1", "r1", "Hero", "2", "0", "10", "guild", "100");
        // Worked example: price 6 times count 100 gives amount=600, the space in guest 1 becomes
        // +, and the server and role ids come from setEnterServerData above.
        GameApiHelper.pay(1, "元宝", 6, 100, "首充 礼包", 1);
        idle();
        assertEquals("http://login.example/liehuo3/index.php/Home/v/pay_action/order_sign/7169.html?productname=%E5%85%83%E5%AE%9D"
                        + "&username=guest+1&amount=600&roleid=r1&serverid=s1&appid=YOUR_APP_ID&remarks=%E9%A6%96%E5%85%85+%E7%A4%BC%E5%8C%85",
                shadowOf(GameHost.panelWebView(game)).getLastLoadedUrl());
    }

    @Test
    public void webPanelShowsOverGameAndCloses() throws Exception {
        GameApiHelper.loadHTML("http://login.example/notice.html", 300, 200);
        idle();
        WebView webView = GameHost.panelWebView(game);
        View panel = (View) webView.getParent();
        assertEquals(300, panel.getLayoutParams().width);
        assertEquals(200, panel.getLayoutParams().height);
        assertEquals("http://login.example/notice.html", shadowOf(webView).getLastLoadedUrl());
        ((ViewGroup) panel).getChildAt(0).performClick();
        assertNull(GameHost.panelWebView(game));

        GameApiHelper.loadHTML("http://login.example/notice.html", -1, -1);
        idle();
        // The page's close action goes through the JavaScript interface named tdgame. It is called
        // from a separate thread, as a WebView calls such interfaces off the main thread. It must
        // not throw there, and the panel must be gone after idle.
        final Object tdgame = shadowOf(GameHost.panelWebView(game)).getJavascriptInterface("tdgame");
        final Method action = tdgame.getClass().getMethod("actionWithParam", String.class);
        assertTrue(action.isAnnotationPresent(JavascriptInterface.class));
        action.setAccessible(true);
        final Exception[] thrown = {null};
        Thread page = new Thread(() -> {
            try {
                action.invoke(tdgame, "close");
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        page.start();
        page.join();
        idle();
        assertNull(thrown[0]);
        assertNull(GameHost.panelWebView(game));
    }

    @Test
    public void webPanelLinks() {
        GameApiHelper.loadHTML("http://login.example/pay.html", -1, -1);
        idle();
        WebView webView = GameHost.panelWebView(game);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=1"}) {
            // App-scheme links are handled by starting an ACTION_VIEW intent with the same URL and
            // returning true.
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = GameHost.nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // This payment page is loaded in the panel itself, with the game site's address sent as
        // Referer.
        client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/cgi-bin/pay");
        assertEquals("https://wx.tenpay.com/cgi-bin/pay", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://www.game-site.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        client.shouldOverrideUrlLoading(webView, "https://login.example/next.html");
        assertEquals("https://login.example/next.html", shadowOf(webView).getLastLoadedUrl());
        // Other schemes are swallowed: true is returned, nothing is loaded and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://login.example/file"));
        assertEquals("https://login.example/next.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(GameHost.nextStarted());
    }

    @Test
    public void infoQueriesAnswerFromSettingsManifestAndScreen() {
        assertEquals("YOUR_CHANNEL_ID", GameApiHelper.getChannelId());
        assertEquals("YOUR_SDK_ID", GameApiHelper.getSDKId());
        assertEquals("YOUR_APP_ID", GameApiHelper.getAppId());
        assertEquals("YOUR_SUB_CHANNEL_ID", GameApiHelper.getSubChannelId());
        assertEquals("1.0.0", GameApiHelper.getVersion());
        assertEquals("1.0.0", GameApiHelper.getAppVersion());
        Point size = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(size);
        // isSpecialPhone answers with the screen size in the form width_height.
        assertEquals(size.x + "_" + size.y, GameApiHelper.isSpecialPhone());
    }

    @Test
    public void lifecycleReachesSdk() {
        controller.pause().stop().restart().start().resume().windowFocusChanged(true)
                .configurationChange(new android.content.res.Configuration())
                .newIntent(new Intent("again"));
        game.onRequestPermissionsResult(7, new String[0], new int[0]);
        // Starting an activity for a result and then receiving one is what makes the activity's
        // onActivityResult run.
        game.startActivityForResult(new Intent("result"), 9);
        shadowOf(game).receiveResult(new Intent("result"), 0, null);
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        game.onBackPressed();
        controller.destroy();
        for (String callback : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume",
                "onWindowFocusChanged", "onConfigurationChanged", "onNewIntent", "onRequestPermissionsResult 7",
                "onActivityResult", "onKeyDown", "onBackPressed", "onDestroy"}) {
            // Each name must appear in the SDK's log; the permission entry also carries its
            // request code, 7.
            assertTrue(callback, GameHost.logged("AimiplaySdk", callback));
        }
    }

    @Test
    public void updateDownloadsApkAndStartsInstaller() throws Exception {
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        // The server serves files from the temporary folder, so writing game.apk there makes the
        // download URL below return these bytes.
        Files.write(files.newFile("game.apk").toPath(), apk);
        GameApiHelper.updateApp("http://login.example/game.apk");
        Intent installer = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The apk is offered through the app's FileProvider under update/, not as a file path.
        assertEquals("content://com.lhhc.qy3.fileprovider/update/update.apk", installer.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void failedDownloadIsShownAndInstallsNothing() throws Exception {
        GameApiHelper.updateApp("http://login.example/missing.apk");
        GameHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("下载失败"));
        // The toast must contain 下载失败, and no installer may have started.
        assertNull(GameHost.nextStarted());
    }

    @Test
    public void outsideLinksOpenViewIntents() {
        GameApiHelper.updateApp("http://login.example/update.html");
        // For an .html address the test expects updateApp to open it at once as a started activity
        // rather than download it.
        assertEquals("http://login.example/update.html", GameHost.nextStarted().getDataString());
        GameApiHelper.intentToQQ("mqqwpa://im/chat?chat_type=wpa&uin=10000");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", GameHost.nextStarted().getDataString());
        GameApiHelper.openSafari("https://login.example/");
        Intent intent = GameHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://login.example/", intent.getDataString());
    }
}
