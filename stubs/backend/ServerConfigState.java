/*
 * Part of the backend stand-in (see Backend): the SDK server config it hands out.
 */
package backend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerConfigState {
    private long updateTime = System.currentTimeMillis() / 1000;
    private String regionCode = "SA";
    private boolean loggerErrorEnable = true;
    private boolean loggerInfoEnable = true;
    /** The account guides' switches ("true" shows them), absent until set. */
    private String isGuide;
    private String isSettingGuide;
    private boolean notificationClearAll = true;
    private boolean pushDataReport = true;
    /** The security password feature and the game servers and VIP levels it is for ("all": every one). */
    private boolean safePass = true;
    private List<String> safePassServerList = Arrays.asList("all");
    private List<String> safePassVipList = Arrays.asList("all");
    /** The region last sent to each device (by sdid), to tell it when only the region changed. */
    private final Map<String, String> regionSent = new ConcurrentHashMap<>();

    /** Publishes a new config version with these logger switches. */
    public synchronized void publish(boolean errorEnable, boolean infoEnable) {
        loggerErrorEnable = errorEnable;
        loggerInfoEnable = infoEnable;
        updateTime = Math.max(updateTime + 1, System.currentTimeMillis() / 1000);
    }

    /** Publishes a new config version with these account guide switches. */
    public synchronized void publishGuides(String switchGuide, String settingGuide) {
        isGuide = switchGuide;
        isSettingGuide = settingGuide;
        updateTime = Math.max(updateTime + 1, System.currentTimeMillis() / 1000);
    }

    /** Publishes a new config version with these push switches. */
    public synchronized void publishPush(boolean clearAll, boolean dataReport) {
        notificationClearAll = clearAll;
        pushDataReport = dataReport;
        updateTime = Math.max(updateTime + 1, System.currentTimeMillis() / 1000);
    }

    /** Publishes a new config version with these security password switch and lists. */
    public synchronized void publishSafePass(boolean on, List<String> servers, List<String> vipLevels) {
        safePass = on;
        safePassServerList = servers;
        safePassVipList = vipLevels;
        updateTime = Math.max(updateTime + 1, System.currentTimeMillis() / 1000);
    }

    /** Whether the security password applies to a player of that game server and VIP level, as the SDK decides it. */
    synchronized boolean safePassFor(String serverId, String vipLevel) {
        return safePass && !serverId.isEmpty() && !vipLevel.isEmpty()
                && (safePassServerList.contains("all") || safePassServerList.contains(serverId))
                && (safePassVipList.contains("all") || safePassVipList.contains(vipLevel));
    }

    /** Moves the devices to another region without a new config version. */
    public synchronized void setRegion(String code) {
        regionCode = code;
    }

    public synchronized long getUpdateTime() {
        return updateTime;
    }

    /**
     * The whole config to a device whose updateTime is older, the region alone when only that
     * changed since the device last heard it, else "{}" (no change).
     */
    synchronized Object answer(Map<String, String> fields, Map<String, Object> reqdata) {
        Object clientTime = reqdata.get("updateTime");
        long clientUpdateTime = clientTime instanceof Number ? ((Number) clientTime).longValue() : 0;
        String device = String.valueOf(fields.get("sdid"));
        String lastRegion = regionSent.put(device, regionCode);
        if (clientUpdateTime != updateTime) {
            Map<String, Object> logger = new HashMap<>();
            logger.put("errorEnable", loggerErrorEnable);
            logger.put("infoEnable", loggerInfoEnable);
            Map<String, Object> config = new HashMap<>();
            config.put("updateTime", updateTime);
            config.put("currentRegionCode", regionCode);
            config.put("sdkLogger", logger);
            config.put("isGuide", isGuide);
            config.put("isSettingGuide", isSettingGuide);
            config.put("notificationClearAll", notificationClearAll);
            config.put("pushDataReport", pushDataReport);
            config.put("safePass", safePass);
            config.put("safePassServerList", safePassServerList);
            config.put("safePassVipList", safePassVipList);
            return config;
        }
        if (lastRegion != null && !lastRegion.equals(regionCode)) {
            Map<String, Object> region = new HashMap<>();
            region.put("currentRegionCode", regionCode);
            return region;
        }
        return "{}";
    }
}
