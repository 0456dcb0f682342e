package com.lorvevio.chuangqi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvevio.chuangqi.api.GameApiHelper;

import java.io.File;

import loginserver.LoginServer;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the app as Android's launcher starts it, under Robolectric, with the calls that the
 * game's Lua scripts make. The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LoginServer server = new LoginServer(new File("target"));
        try {
            AppActivity game = GameHost.startGame().get();
            GameApiHelper.setLoginCallbackHandler(1);
            GameApiHelper.setLogoutCallbackHandler(2);
            GameApiHelper.login();
            GameHost.waitUntil(() -> GameHost.luaCall(1) != null);
            GameApiHelper.setEnterServerData("1", "一区", "10001", "勇士", "30", "2", "500", "公会", "1700000000");
            GameApiHelper.pay(1, "元宝", 6, 10, "60元宝", 1);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("web panel loaded: " + shadowOf(GameHost.panelWebView(game)).getLastLoadedUrl());
            GameApiHelper.exit(3);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }
}
