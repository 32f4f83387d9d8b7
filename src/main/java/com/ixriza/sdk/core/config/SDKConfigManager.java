/*
 * init parses the asset, stores the result and hands its host list on; getSDKConfig is what the
 * rest of the SDK reads, before and after init.
 */
package com.ixriza.sdk.core.config;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SDK config from the app's assets once per process.
 */
public class SDKConfigManager {
    public static final String CONFIG_FILE_NAME = "onemt-sdk-config.json";

    private static SDKConfig sdkConfig;

    /**
     * Returns null when the file is missing or unreadable; getSDKConfig then gives an empty
     * config. The config's host overrides go to SdkHttpUrlManager.
     */
    public static SDKConfig init(Application application) {
        try (Reader reader = new InputStreamReader(application.getAssets().open(CONFIG_FILE_NAME),
                StandardCharsets.UTF_8)) {
            // An empty asset makes Gson return null. The next line then throws, and the catch
            // leaves the config null as for a missing file.
            sdkConfig = new Gson().fromJson(reader, SDKConfig.class);
            SdkHttpUrlManager.init(sdkConfig.urlHosts);
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_FILE_NAME + " failed: " + Log.getStackTraceString(e));
            // Any failure, including one inside SdkHttpUrlManager.init, discards the whole config
            // rather than keeping a half-applied one.
            sdkConfig = null;
        }
        return sdkConfig;
    }

    public static SDKConfig getSDKConfig() {
        // While no config is loaded, each call returns a fresh empty object, so values written
        // into it are lost.
        return sdkConfig == null ? new SDKConfig() : sdkConfig;
    }
}
