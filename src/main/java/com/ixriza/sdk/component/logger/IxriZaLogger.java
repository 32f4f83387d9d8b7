package com.ixriza.sdk.component.logger;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.Map;

/**
 * The SDK's error and info reports. Errors and infos obey the switches of the current LogConfig;
 * fatal reports always go out.
 */
public class IxriZaLogger {
    private static volatile LogConfig logConfig;

    public static void updateLogConfig(LogConfig config) {
        if (config != null) {
            logConfig = config;
        }
    }

    static LogConfig getLogConfig() {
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
            LogUtil.e("error " + tags + " " + Log.getStackTraceString(throwable));
        }
    }

    public static void logFatal(Throwable throwable, Map<String, ?> tags, String name, String detail) {
        LogUtil.e("fatal " + name + " " + tags + " " + detail);
    }

    public static void logInfo(String name, Map<String, ?> tags) {
        if (getLogConfig().isInfoEnable()) {
            LogUtil.d("info " + name + " " + tags);
        }
    }
}
