/*
 * Splits each report between the caller's thread and one background thread. The log methods check
 * the current LogConfig's switch, then report fills the level, name, tags and detail at once and
 * queues a task that adds the common and event bodies from BodyFactory and posts the JSON with a
 * lazily created OkHttp client. Failures go only to LogUtil and never reach the caller.
 */
package com.ixriza.sdk.component.logger;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's error and info reports. Each report is posted as JSON to the current LogConfig's URL
 * + REPORT_PATH on a background thread: the common body, the event body, its level and name, the
 * stack or detail and the tags. Errors and fatal reports obey the config's error switch, infos its
 * info switch.
 */
public class IxriZaLogger {
    static final String REPORT_PATH = "/sdk/log";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static SDKInfoProviderProxy providerProxy;
    public static long startTime;

    private static volatile LogConfig logConfig;
    /**
     * One daemon thread: reports go out one at a time in the order they were queued, and a pending
     * report does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IxriZaLogger");
        thread.setDaemon(true);
        return thread;
    });
    private static OkHttpClient okHttpClient;

    public static void updateLogConfig(LogConfig config) {
        // A null config is ignored, keeping the previous one.
        if (config != null) {
            logConfig = config;
        }
    }

    static LogConfig getLogConfig() {
        // Without updateLogConfig the default has both switches on, and its URL is resolved at
        // this first use.
        if (logConfig == null) {
            logConfig = new LogConfig.Builder().create();
        }
        return logConfig;
    }

    public static void logError(Throwable throwable) {
        logError(throwable, null);
    }

    public static void logError(Throwable throwable, Map<String, ?> tags) {
        if (getLogConfig().isErrorEnable()) {
            // A null throwable gives the name "error" and a null detail; otherwise the class name,
            // e.g. "java.io.IOException", and its stack trace.
            report("error", throwable == null ? "error" : throwable.getClass().getName(), tags,
                    throwable == null ? null : Log.getStackTraceString(throwable));
        }
    }

    public static void logFatal(Throwable throwable, Map<String, ?> tags, String name, String detail) {
        if (getLogConfig().isErrorEnable()) {
            // An empty or null detail falls back to the throwable's stack trace.
            report("fatal", name, tags, TextUtils.isEmpty(detail) ? Log.getStackTraceString(throwable) : detail);
        }
    }

    public static void logInfo(String name, Map<String, ?> tags) {
        if (getLogConfig().isInfoEnable()) {
            report("info", name, tags, null);
        }
    }

    /**
     * An info report whose tags are the tags and the extra values together.
     */
    public static void logInfo(String name, Map<String, ?> tags, Map<String, ?> extra) {
        Map<String, Object> all = new HashMap<>();
        if (tags != null) {
            all.putAll(tags);
        }
        // Extra goes in second, so it wins on a shared key: tags {a=1} with extra {a=2} give
        // {a=2}.
        if (extra != null) {
            all.putAll(extra);
        }
        logInfo(name, all);
    }

    private static void report(String level, String name, Map<String, ?> tags, String detail) {
        // Read when the report is made, so a config updated later affects only later reports; a
        // config URL "X" posts to "X/sdk/log".
        final String url = getLogConfig().getUrl() + REPORT_PATH;
        final Map<String, Object> body = new HashMap<>();
        body.put("level", level);
        body.put("name", name);
        body.put("tags", tags);
        body.put("detail", detail);
        executor.execute(() -> {
            try {
                // The common and event bodies are built on the background thread when the report
                // is sent, not when it was logged.
                body.put("common", BodyFactory.getCommonLogInfoBean());
                body.put("event", BodyFactory.getEventBodyBean());
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(JSON, new Gson().toJson(body))).build();
                // try-with-resources closes the response and releases its connection; a non-2xx
                // status is only logged.
                try (Response response = getOkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        LogUtil.e("log report " + name + " failed: HTTP " + response.code());
                    }
                }
            } catch (Throwable e) {
                // Everything is caught, so one failed report neither stops the executor's thread
                // nor reaches the caller; it is not retried.
                LogUtil.e("log report " + name + " failed: " + e);
            }
        });
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
