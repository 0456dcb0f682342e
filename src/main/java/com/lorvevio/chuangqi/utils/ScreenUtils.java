package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.view.View;

public class ScreenUtils {

    /**
     * Hides the status and navigation bars of the activity's window for the full-screen game.
     */
    public static void dealActivityBarState(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
