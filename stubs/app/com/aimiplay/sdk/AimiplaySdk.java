package com.aimiplay.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Aimiplay sign-in and platform SDK, which is not part of this project. It
 * answers at once: init succeeds, login signs in a new guest, logout and exit are confirmed; role
 * reports, lifecycle calls and permission results are written to the log.
 */
public class AimiplaySdk {
    private static final String TAG = "AimiplaySdk";
    private static AimiplaySdk mInstance;

    /** code 0 is success; data holds what the call answers (login: uid, token). */
    public interface Callback {
        void onResult(int code, String... data);
    }

    public static synchronized AimiplaySdk getInstance() {
        if (mInstance == null) {
            mInstance = new AimiplaySdk();
        }
        return mInstance;
    }

    public void init(Activity activity, String appId, Callback callback) {
        Log.e(TAG, "init appId=" + appId);
        callback.onResult(0);
    }

    public void login(Callback callback) {
        String uid = "guest" + UUID.randomUUID().toString().substring(0, 8);
        Log.e(TAG, "login uid=" + uid);
        callback.onResult(0, uid, UUID.randomUUID().toString());
    }

    public void logout(Callback callback) {
        Log.e(TAG, "logout");
        callback.onResult(0);
    }

    public void exit(Callback callback) {
        Log.e(TAG, "exit confirmed");
        callback.onResult(0);
    }

    public void submitRoleData(String type, String... role) {
        Log.e(TAG, "submitRoleData " + type + " " + Arrays.toString(role));
    }

    public void onLifecycle(String callback, Object... args) {
        Log.e(TAG, callback + " " + Arrays.deepToString(args));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
