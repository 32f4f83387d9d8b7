/*
 * Immutable config built only through Builder: the constructor picks the report URL from the HTTP
 * environment current at that moment, and the two switches come from the builder.
 */
package com.ixriza.sdk.component.logger;

import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * Where the SDK logger reports to and which kinds it sends. The report URL is fixed when the
 * config is created: the URL_* of the current environment, else SdkHttpUrlManager's logReport
 * host.
 */
public class LogConfig {
    /**
     * Must be set before a config is created; changing them later does not alter configs that
     * already exist.
     */
    public static String URL_DEBUG;
    public static String URL_BETA;
    public static String URL_RELEASE;

    private final String url;
    private final boolean errorEnable;
    private final boolean infoEnable;

    private LogConfig(Builder builder) {
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        String envUrl;
        // DEV and DEBUG share the debug URL and BETA uses the beta URL; any other environment,
        // null included, uses the release URL.
        if (environment == OneMTSDKHttpEnvironment.DEV || environment == OneMTSDKHttpEnvironment.DEBUG) {
            envUrl = URL_DEBUG;
        } else if (environment == OneMTSDKHttpEnvironment.BETA) {
            envUrl = URL_BETA;
        } else {
            envUrl = URL_RELEASE;
        }
        // An unset or empty URL for the environment falls back to the log report base URL.
        this.url = TextUtils.isEmpty(envUrl) ? SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.LOG_REPORT) : envUrl;
        this.errorEnable = builder.errorEnable;
        this.infoEnable = builder.infoEnable;
    }

    public String getUrl() {
        return url;
    }

    public boolean isErrorEnable() {
        return errorEnable;
    }

    public boolean isInfoEnable() {
        return infoEnable;
    }

    public static class Builder {
        /**
         * Both kinds are sent unless switched off.
         */
        private boolean errorEnable = true;
        private boolean infoEnable = true;

        public Builder errorEnable(boolean enable) {
            this.errorEnable = enable;
            return this;
        }

        public Builder infoEnable(boolean enable) {
            this.infoEnable = enable;
            return this;
        }

        public LogConfig create() {
            return new LogConfig(this);
        }
    }
}
