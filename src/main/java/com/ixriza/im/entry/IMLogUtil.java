/*
 * Wraps Android logging behind a shared DEBUG switch, with optional Mars Xlog file logging. Each
 * level method builds its tag from TAG plus an optional sub-tag, and writes nothing while DEBUG is
 * false. Only v splits long messages into chunks. openXlog must run before xlogD writes anything,
 * because it creates the shared Xlog instance that xlogD checks.
 */
package com.ixriza.im.entry;

import android.app.Application;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.tencent.mars.xlog.Xlog;

public class IMLogUtil {
    /**
     * Public and mutable, so reassigning it changes the tag of every later call.
     */
    public static String TAG = "OneMTIM";
    /**
     * Off by default, so all v/d/i/w/e calls are silent until a caller sets it to true.
     */
    public static boolean DEBUG = false;
    /**
     * Stays null until openXlog runs, and xlogD drops messages while it is null.
     */
    private static Xlog xlog;

    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String subTagName, String msg) {
        if (DEBUG) {
            // msg must be non-null when DEBUG is on. Example: 7200 chars gives max = 7200/3500 + 1
            // = 3 chunks, [0,3500), [3500,7000) and [7000,7200). An empty msg still logs one empty
            // line.
            int msgLen = msg.length();
            int divisor = 3500;
            int max = msgLen / divisor + 1;
            for (int i = 0; i < max; i++) {
                String tag = TextUtils.isEmpty(subTagName) ? TAG : (TAG + " - " + subTagName);
                int startPos = i * divisor;
                int endPos = ((i + 1) * divisor);
                if (endPos > msg.length()) {
                    endPos = msg.length();
                }
                Log.v(tag, msg.substring(startPos, endPos));
            }
        }
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String subTagName, String msg) {
        if (DEBUG) {
            String tag = TextUtils.isEmpty(subTagName) ? TAG : (TAG + " - " + subTagName);
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void i(String subTagName, String msg) {
        if (DEBUG) {
            String tag = TextUtils.isEmpty(subTagName) ? TAG : (TAG + " - " + subTagName);
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void w(String subTagName, String msg) {
        if (DEBUG) {
            String tag = TextUtils.isEmpty(subTagName) ? TAG : (TAG + " - " + subTagName);
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String subTagName, String msg) {
        if (DEBUG) {
            String tag = TextUtils.isEmpty(subTagName) ? TAG : (TAG + " - " + subTagName);
            Log.e(tag, msg);
        }
    }

    public static void xlogD(String msg) {
        if (xlog != null) {
            // Index 1 is the method that called xlogD, so the file, method and line name the
            // caller rather than this helper.
            StackTraceElement caller = (new Throwable()).getStackTrace()[1];
            try {
                xlog.logD("OneMTIM", caller.getFileName(), caller.getMethodName(), caller.getLineNumber(), Process.myPid(), Process.myTid(), 0L, msg);
            } catch (Exception exception) {
                Log.d("xlog", "error");
            }
        }
    }

    public static void openXlog(Application application) {
        String packageName = application.getApplicationInfo().packageName;
        if (packageName == null) {
            return;
        }
        String cachePath = application.getCacheDir().getAbsolutePath();
        String path = cachePath + "/marscore/log";
        String cachedir = cachePath + "/marscore/cache";
        // A name part after a colon becomes a file-name suffix, so "app:push" gives the prefix
        // MarsSample_push. Without a colon the prefix is MarsSample.
        int pidIndex = packageName.indexOf(":");
        String nameprefix;
        if (pidIndex == -1) {
            nameprefix = "MarsSample";
        } else {
            nameprefix = "MarsSample_" + packageName.substring(pidIndex + 1);
        }
        // Outside the RELEASE HTTP environment the appender opens with a different first argument
        // and console echo on. In RELEASE, console echo is off.
        if (IxriZaCore.getHttpEnvironment() != OneMTSDKHttpEnvironment.RELEASE) {
            Xlog.appenderOpen(0, 0, cachedir, path, nameprefix, 7, "");
            Xlog.setConsoleLogOpen(true);
        } else {
            Xlog.appenderOpen(1, 0, cachedir, path, nameprefix, 7, "");
            Xlog.setConsoleLogOpen(false);
        }
        // Created last, so xlogD starts writing only after the appender is open.
        xlog = new Xlog();
    }
}
