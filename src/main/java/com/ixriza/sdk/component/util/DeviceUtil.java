/*
 * Reports device facts for the SDK: the IMEI, the fixed OS name and the system user agent.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * Needs READ_PHONE_STATE and throws SecurityException without it; from Android 10 on it throws
     * for every app that is not privileged. May return null.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getImei exists from API 26 on, so older releases fall back to getDeviceId for the same
        // identifier.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
    }

    public static String getOS() {
        return "android";
    }

    /**
     * The system's default HTTP user agent, or null when the system has none.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
