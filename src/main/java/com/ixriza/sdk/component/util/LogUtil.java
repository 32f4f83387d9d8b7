/*
 * Compares each call's android.util.Log priority with one shared level before writing.
 */
package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * The SDK's logcat output under one tag. Messages below the level set with setLogLevel (an
 * android.util.Log priority) are dropped.
 */
public class LogUtil {
    private static final String TAG = "IxriZaSDK";
    /**
     * Default INFO, so d is dropped while w and e print. setLogLevel(Log.DEBUG) lets d through,
     * and setLogLevel(Log.ASSERT) silences all three.
     */
    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        if (logLevel <= Log.DEBUG) {
            // String.valueOf writes a null message as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
