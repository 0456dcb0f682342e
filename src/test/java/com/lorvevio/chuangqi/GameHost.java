package com.lorvevio.chuangqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lhhc.qy3.R;
import com.lorvevio.chuangqi.other.StartActivity;
import com.lorvevio.chuangqi.widget.CQWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the tests and the start example: what Android's launcher and the engine do
 * around the app under Robolectric.
 */
public class GameHost {

    /** Starts StartActivity as the launcher does and lets its 100 ms delay pass. */
    public static ActivityController<StartActivity> launch() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return start;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches, taps 同意 on the consent dialog and starts the AppActivity that was asked for. */
    public static ActivityController<AppActivity> startGame() {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        return Robolectric.buildActivity(AppActivity.class, nextStarted()).setup();
    }

    /** The WebView of the web panel on top of the game's content, or null. */
    public static WebView panelWebView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0 || !(content.getChildAt(content.getChildCount() - 1) instanceof CQWebView)) {
            return null;
        }
        return (WebView) ((CQWebView) content.getChildAt(content.getChildCount() - 1)).getChildAt(2);
    }

    /** The string that the Lua function got through the engine's bridge, or null. */
    public static String luaCall(int luaFunctionId) {
        String prefix = "callLuaFunctionWithString " + luaFunctionId + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds, for work that other threads hand back to it. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
