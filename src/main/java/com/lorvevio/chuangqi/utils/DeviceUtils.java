/*
 * Gives the app a random device id that is stored in preferences so it stays the same, the device
 * model, and lowercase MD5 hex digests of strings.
 */
package com.lorvevio.chuangqi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lorvevio.chuangqi.other.StartActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceUtils {
    private static final String TAG = "Chuangqi";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Only getDeviceId's side effect matters here: the first call creates and stores the id.
     */
    public static void trySaveDeviceIdWithRandom() {
        getDeviceId();
    }

    /**
     * A random id, made once and kept in the app's preferences, so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        // StartActivity.mActivity must already be set when this runs.
        SharedPreferences sp = StartActivity.mActivity.getSharedPreferences("private_sp", Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            // A random UUID with its four dashes removed: 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The lowercase 32-digit hex MD5 of the string's UTF-8 bytes.
     */
    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            // BigInteger(1, hash) reads the digest as positive, and %032x pads with leading zeros,
            // so a hash whose first byte is zero still gives 32 digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            Log.e(TAG, "stringToMD5: " + e);
            return "";
        }
    }
}
