package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not part of this project. No Lua runs
 * here: each call is written to the log with the Lua function id and the string it would get.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.e(TAG, "callLuaFunctionWithString " + luaFunctionId + ": " + value);
        return 0;
    }

    public static int retainLuaFunction(int luaFunctionId) {
        Log.e(TAG, "retainLuaFunction " + luaFunctionId);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.e(TAG, "releaseLuaFunction " + luaFunctionId);
        return 0;
    }
}
