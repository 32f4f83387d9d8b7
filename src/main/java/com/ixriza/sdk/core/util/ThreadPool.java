/*
 * Wraps Executors.newFixedThreadPool with a thread factory that names and daemonizes each thread
 * it creates.
 */
package com.ixriza.sdk.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools whose threads are named after their use ("name-1", "name-2", ...) and do not keep
 * the process alive.
 */
public class ThreadPool {

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        // Each pool gets its own counter, so every pool numbers its threads from 1. A thread that
        // replaces a dead one takes the next number, such as "upload-3" after two.
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads let the JVM exit with tasks still queued, so pending work can be
            // dropped when the process ends.
            thread.setDaemon(true);
            return thread;
        });
    }
}
