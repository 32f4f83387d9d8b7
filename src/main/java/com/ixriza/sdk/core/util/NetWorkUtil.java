/*
 * Two small checks for network code: whether a connection exists now, and whether a failure came
 * from the network.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

public class NetWorkUtil {

    /** Whether the device has a connected network. */
    public static boolean isConnected() {
        Context context = IxriZaCore.getApplicationContext();
        // Without an application context or a connectivity service, the answer is false rather
        // than an exception.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the failure is the network's (no connection, a timeout, a broken link). */
    public static boolean isNetworkException(Throwable e) {
        // Any IOException counts, such as socket timeouts, unknown hosts and refused connections,
        // and so do other I/O failures. RuntimeExceptions never count.
        return e instanceof java.io.IOException;
    }
}
