/*
 * Watches for thread buildup: init starts one daemon scheduler that counts live threads a minute
 * after start and then a minute after each finished check, and reports to the callback. Only the
 * first init with a non-null callback takes effect, and the scheduler runs for the life of the
 * process.
 */
package com.ixriza.sdk.component.threadmonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Counts the process's live threads once a minute on a daemon thread and tells the callback when
 * the count reaches THREAD_LIMIT. A failing check goes to onError.
 */
public class IxriZaThreadMonitor {
    static final int THREAD_LIMIT = 500;
    private static final long CHECK_INTERVAL_SECONDS = 60;

    private static ScheduledExecutorService executor;

    public static synchronized void init(final ThreadMonitorCallback callback) {
        if (executor != null || callback == null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "IxriZaThreadMonitor");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(() -> check(callback), CHECK_INTERVAL_SECONDS, CHECK_INTERVAL_SECONDS,
                TimeUnit.SECONDS);
    }

    static void check(ThreadMonitorCallback callback) {
        try {
            int count = Thread.getAllStackTraces().size();
            // Reaching the limit counts, so 500 live threads report and 499 do not. The report
            // repeats every minute while the count stays high.
            if (count >= THREAD_LIMIT) {
                Map<String, String> tags = new HashMap<>();
                tags.put("where", "IxriZaThreadMonitor|check");
                tags.put("threadCount", String.valueOf(count));
                tags.put("threadLimit", String.valueOf(THREAD_LIMIT));
                callback.onLimitTriggered(tags);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps the scheduled task from ending on an error, which would
            // otherwise stop all later checks.
            callback.onError(t);
        }
    }
}
