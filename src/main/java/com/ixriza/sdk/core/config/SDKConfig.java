/*
 * Mirrors the config JSON field for field. Gson leaves any member the file omits as null, so
 * readers must test each before use.
 */
package com.ixriza.sdk.core.config;

import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.util.List;

/**
 * The game's SDK settings, read by Gson from the asset onemt-sdk-config.json.
 */
public class SDKConfig {
    public AppInfo appInfo;
    /**
     * Gson matches the constant name, such as "BETA"; an unknown name reads as null, which
     * getHttpEnvironment treats as RELEASE.
     */
    public OneMTSDKHttpEnvironment environment;
    /**
     * Handed to SdkHttpUrlManager.init when the config loads.
     */
    public List<UrlHostConfig> urlHosts;
    /** The account login types the game offers: "email", "mobile", "facebook", "google", ... */
    public List<String> ucLoginType;
    public AgoraConfig agora;
    public GoogleConfig google;

    public static class AppInfo {
        public String appId;
        public String appKey;
    }

    /**
     * Host overrides for one service name of SdkHttpUrlManager, one URL per environment.
     */
    public static class UrlHostConfig {
        public String name;
        public String url;
        public String debugUrl;
        public String betaUrl;
        public String retryUrl;
    }

    /**
     * The voice engine's settings.
     */
    public static class AgoraConfig {
        public String appId;
    }

    /**
     * Google sign-in: the server client id its auth codes are asked for.
     */
    public static class GoogleConfig {
        public String googlePlayClientId;
    }
}
