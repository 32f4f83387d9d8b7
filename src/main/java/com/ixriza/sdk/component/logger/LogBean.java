/*
 * Plain data holder that Gson serializes into the report's "event" entry, with field names as JSON
 * keys; both nested objects exist from construction, and duration defaults to 0.
 */
package com.ixriza.sdk.component.logger;

/**
 * The per-report part of a log report body (see BodyFactory.getEventBodyBean).
 */
public class LogBean {
    public AppInfo appInfo = new AppInfo();
    public String appId;
    public String adId;
    public String ltDeviceId;
    public String sdkVersion;
    public DeviceInfo deviceInfo = new DeviceInfo();
    public long duration;
    public String timestamp;

    public static class AppInfo {
        public String appLang;
        public String channel;
    }

    public static class DeviceInfo {
        public String deviceLang;
        public String network;
        public String freeStorage;
    }
}
