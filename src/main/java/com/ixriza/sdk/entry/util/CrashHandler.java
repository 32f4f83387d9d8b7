/*
 * Installs itself once as the process-wide default uncaught-exception handler and keeps the
 * handler it replaces. On a crash it sends the throwable, the thread name and the stack trace to
 * IxriZaLogger as fatal, then passes the same thread and throwable to the earlier handler. Logging
 * happens first, before control leaves this class.
 */
package com.ixriza.sdk.entry.util;

import android.app.Application;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports an uncaught exception to the SDK logger as fatal, then hands it on to the handler that
 * was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init(Application application) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops a second init from wrapping this handler around itself, which
        // would log every crash twice.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Map<String, Object> tags = new HashMap<>();
            tags.put("where", "CrashHandler|uncaughtException");
            tags.put("thread", thread.getName());
            IxriZaLogger.logFatal(throwable, tags, "crash", Log.getStackTraceString(throwable));
        } catch (Throwable ignored) {
            // the crash itself must still reach the previous handler
        }
        // With no earlier handler, the method returns after logging and does nothing more.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
