/*
 * The engine's game activity. It starts GameApiHelper once the engine's onCreate has run and
 * forwards each lifecycle, key, permission and activity-result callback to it. It also lays web
 * panels over the game's content.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.widget.CQWebView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity. It hands each lifecycle callback to GameApiHelper, which passes it to the
 * SDK, and shows the web panel over the game for GameApiHelper.loadHTML.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the engine's activity is set up before GameApiHelper
        // starts.
        GameApiHelper.init(this);
    }

    /**
     * width and height are the panel's size in pixels; -1 fills the screen.
     */
    public void loadUrl(String url, int width, int height) {
        // Each call adds a new panel above the game's content. -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT, so (-1, -1) fills the screen and (300, 200) gives a
        // 300 by 200 pixel panel.
        CQWebView webView = new CQWebView(this);
        addContentView(webView, new ViewGroup.LayoutParams(width, height));
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameApiHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameApiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameApiHelper.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameApiHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameApiHelper.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // GameApiHelper's handling does not change the result, which always comes from super.
        GameApiHelper.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // GameApiHelper hears of Back before super, which by default finishes the activity.
        GameApiHelper.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameApiHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameApiHelper.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameApiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameApiHelper.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameApiHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Here, as for Back and key presses, GameApiHelper goes first; the other callbacks run
        // super first.
        GameApiHelper.onDestroy();
        super.onDestroy();
    }
}
