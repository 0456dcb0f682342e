package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not part of this project. The
 * engine's GL surface is not rebuilt: the GL thread is the UI thread here.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
