/*
 * Writes error logs under the tag "IxriZaLogger" and returns Unix time in whole seconds,
 * truncated, so 1999 ms gives 1.
 */
package com.ixriza.sdk.component.logger.util;

import android.util.Log;

public class Utils {
    private static final String TAG = "IxriZaLogger";

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public static long getCurrentTimeBySecond() {
        return System.currentTimeMillis() / 1000;
    }
}
