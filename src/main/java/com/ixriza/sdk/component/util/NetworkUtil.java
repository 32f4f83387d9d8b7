/*
 * Reads the mobile operator's display name for the SDK.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * The name of the current mobile network operator, "" without one.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager and a null name both end as the empty string, so callers never get null.
        String carrier = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return carrier == null ? "" : carrier;
    }
}
