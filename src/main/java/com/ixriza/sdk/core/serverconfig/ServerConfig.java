package com.ixriza.sdk.core.serverconfig;

import java.util.List;

/**
 * The SDK settings the server hands out, parsed by Gson. updateTime is the server's version of
 * them.
 */
public class ServerConfig {
    private long updateTime;
    private String currentRegionCode;
    private LoggerConfig sdkLogger;
    private boolean notificationClearAll;
    private boolean pushDataReport;
    private Boolean safePass;
    private List<String> safePassServerList;
    private List<String> safePassVipList;
    private Boolean agoraProxy;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCurrentRegionCode(String currentRegionCode) {
        this.currentRegionCode = currentRegionCode;
    }

    public LoggerConfig getSdkLogger() {
        return sdkLogger;
    }

    public boolean isNotificationClearAll() {
        return notificationClearAll;
    }

    public boolean isPushDataReport() {
        return pushDataReport;
    }

    /**
     * Whether the voice engine goes through its cloud proxy; not unless the server says so.
     */
    public boolean isAgoraProxy() {
        return Boolean.TRUE.equals(agoraProxy);
    }

    public boolean isSafePass() {
        return safePass != null && safePass;
    }

    public List<String> getSafePassServerList() {
        return safePassServerList;
    }

    public List<String> getSafePassVipList() {
        return safePassVipList;
    }
}
