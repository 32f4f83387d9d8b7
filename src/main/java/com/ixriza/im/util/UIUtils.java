/*
 * Holds small helpers bound to the main thread and the SDK's application context. postTaskSafely
 * avoids a post when the caller is already on the main thread, so the task then runs before the
 * method returns.
 */
package com.ixriza.im.util;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;

public class UIUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String getString(int resId) {
        return IxriZaCore.getApplicationContext().getString(resId);
    }

    /** Runs the task on the main thread: now when called there, else posted. */
    public static void postTaskSafely(Runnable task) {
        // Running at once on the main thread keeps the caller's order; from any other thread the
        // task runs later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static String getPackageName() {
        return IxriZaCore.getApplicationContext().getPackageName();
    }
}
