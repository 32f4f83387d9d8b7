/*
 * Plain data holder that Gson serializes into the report's "common" entry; the public field names
 * are the JSON keys, so renaming one changes what the server receives. Both nested objects are
 * created with the bean, so callers fill fields without null checks.
 */
package com.ixriza.sdk.component.logger;

/**
 * The app and device part of a log report body (see BodyFactory.getCommonLogInfoBean).
 */
public class CommonBodyBean {
    public AppInfo appInfo = new AppInfo();
    public DeviceInfo deviceInfo = new DeviceInfo();

    public static class AppInfo {
        public String appLang;
        public String channel;
        public String packageName;
        public String version;
    }

    public static class DeviceInfo {
        public String jailbreak;
        public String imei;
        public String androidid;
        public String sn;
        public String userAgent;
        public String osVersion;
        public String cpu;
        public String mem;
        public String deviceModel;
        public String fullStorage;
        public String freeStorage;
        public int screenWidth;
        public int screenHeight;
        public String timezone;
        public String carrier;
        public String threadLimit;
        public String deviceLang;
        public String network;
    }
}
