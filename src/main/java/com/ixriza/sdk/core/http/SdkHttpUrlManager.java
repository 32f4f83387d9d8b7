/*
 * Resolves the base URL for each named backend service the SDK calls, and keeps a separate set of
 * URLs keyed by short monitor keys. When the class is first loaded, a static block reads the
 * current HTTP environment once, picks one default URL per service, and fills both the base map
 * and the monitor map from those defaults. A later call to init can overwrite existing base
 * entries from a server-supplied host list and record retry URLs, while setMonitorUrl can only add
 * monitor keys that are not yet present. Lookups return an empty string rather than null for any
 * name with no entry.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkHttpUrlManager {
    /**
     * Keys of the base map; each is one service name accepted by getBaseUrl and matched against
     * UrlHostConfig.name in init.
     */
    public static final String USER_CENTER = "userCenter";
    public static final String AVATAR = "avatar";
    /**
     * Monitor keys are a separate namespace read through getMonitorUrl; some of them, such as
     * "avatar", "push", "voice" and "pay", are the same strings as base names but index a
     * different map.
     */
    public static final String MONITOR_USER_CENTER = "uc";
    public static final String MONITOR_AVATAR = "avatar";

    public static final String SDK_COMMON = "sdkCommon";
    public static final String AD_REPORT = "adReport";
    public static final String PUSH = "push";
    public static final String COMMUNITY_H5 = "communityH5";
    public static final String FAQ_H5 = "faqH5";
    public static final String GAME_SUPPORT = "gameSupport";
    public static final String COMMUNITY = "community";
    public static final String PAY_WEB = "pay_web";
    public static final String FAQ = "faq";
    public static final String VOICE = "voice";
    public static final String PAY = "pay";
    public static final String BILLING = "billing";
    public static final String KAFKA_REPORT = "kafkaReport";
    public static final String DATA_REPORT = "dataReport";
    public static final String CTK_REPORT = "ctkReport";
    public static final String LOG_REPORT = "logReport";

    public static final String MONITOR_SDK_COMMON = "common";
    public static final String MONITOR_PUSH = PUSH;
    public static final String MONITOR_GAME_SUPPORT = "event";
    public static final String MONITOR_COMMUNITY = "co";
    public static final String MONITOR_FAQ = "cs";
    public static final String MONITOR_VOICE = VOICE;
    public static final String MONITOR_PAY = PAY;

    /**
     * Maps a service name to its current base URL; the static block seeds one entry for each of
     * the 18 distinct service names, and init only replaces values under existing keys, so the key
     * set never grows.
     */
    private static HashMap<String, String> baseUrlMap = new HashMap<String, String>(32);
    /**
     * Maps a service name to a fallback URL; it starts empty and is filled only by init when the
     * environment is not DEV, DEBUG or BETA.
     */
    private static HashMap<String, String> baseRetryUrlMap = new HashMap<String, String>(32);
    /**
     * Seeded with 9 monitor keys; setMonitorUrl may add further keys but never overwrites an
     * existing one.
     */
    private static Map<String, String> monitorUrlMap = new HashMap<String, String>(32);

    /**
     * Defaults chosen once by the static block; they serve only to seed the two maps, which are
     * what every lookup reads.
     */
    private static String DEFAULT_BASE_SDK_COMMON_URL;
    private static String DEFAULT_BASE_USER_CENTER_URL;
    private static String DEFAULT_BASE_AD_URL;
    private static String DEFAULT_BASE_PUSH_URL;
    private static String DEFAULT_BASE_COMMUNITY_H5_URL;
    private static String DEFAULT_BASE_FAQ_H5_URL;
    private static String DEFAULT_BASE_GAME_SUPPORT_URL;
    private static String DEFAULT_BASE_COMMUNITY_URL;
    private static String DEFAULT_BASE_FAQ_URL;
    private static String DEFAULT_BASE_AVATAR_URL;
    private static String DEFAULT_BASE_VOICE_URL;
    private static String DEFAULT_BASE_BILLING_URL;
    private static String DEFAULT_BASE_PAY_URL;
    private static String DEFAULT_BASE_PAY_WEB_URL;
    private static String DEFAULT_BASE_KAFKA_REPORT_URL;
    private static String DEFAULT_BASE_DATA_REPORT_URL;
    private static String DEFAULT_BASE_CTK_REPORT_URL;
    private static String DEFAULT_BASE_LOG_REPORT_URL;


    static {
        // The environment is read once, at class load, so it must be set before this class is
        // first touched; changing it later does not re-pick these defaults, although init reads it
        // again on each call.
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        if (environment == OneMTSDKHttpEnvironment.DEV) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://apisdkcommondev.gamesvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucdev.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gamesvc.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appsvc.example/";
            // The two H5 entries and the log report entry end without a trailing slash, unlike
            // most services, and the pay web entry is a full page path rather than a host root.
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkdev.gamesvc.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkdev.gamesvc.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesvc.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkdev.gamesvc.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkdev.gamesvc.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesvc.example/";
            DEFAULT_BASE_BILLING_URL = "https://rechargedebug.gamesvc.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesvc.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesvc.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesvc.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesvc.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesvc.example/";
            DEFAULT_BASE_LOG_REPORT_URL = "https://sdklogdebug.appsvc.example";

        } else if (environment == OneMTSDKHttpEnvironment.DEBUG) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommondebug.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucdebug.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://addebug.gamesvc.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushdebug.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkdebug.gamesvc.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkdebug.gamesvc.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesvc.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkdebug.gamesvc.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkdebug.gamesvc.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesvc.example/";
            DEFAULT_BASE_BILLING_URL = "https://rechargedebug.gamesvc.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesvc.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesvc.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesvc.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesvc.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesvc.example/";
            DEFAULT_BASE_LOG_REPORT_URL = "https://sdklogdebug.appsvc.example";

        } else if (environment == OneMTSDKHttpEnvironment.BETA) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommonbeta.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiucbeta.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://adbeta.gamesvc.example/";
            DEFAULT_BASE_PUSH_URL = "https://apipushbeta.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdkbeta.gamesvc.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdkbeta.gamesvc.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventtest.gamesvc.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdkbeta.gamesvc.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdkbeta.gamesvc.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapibeta.appcdn.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileuploadbeta.gamesvc.example/";
            DEFAULT_BASE_BILLING_URL = "https://iapdev.appsvc.example/";
            DEFAULT_BASE_PAY_URL = "https://rechargetest.gamesvc.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://rechargetest.gamesvc.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapidebug.gamesvc.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareporttest.gamesvc.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgtest.gamesvc.example/";
            DEFAULT_BASE_LOG_REPORT_URL = "https://sdklogbeta.appsvc.example";


        } else {
            DEFAULT_BASE_SDK_COMMON_URL = "https://sdkcommon.appsvc.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://apiuc.appsvc.example/";
            DEFAULT_BASE_AD_URL = "https://adapi.gamesvc.example/";
            DEFAULT_BASE_PUSH_URL = "https://api.push.appsvc.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://apicosdk.gamesvc.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://apicssdk.gamesvc.example";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://eventnotice.gamesvc.example/";
            DEFAULT_BASE_COMMUNITY_URL = "https://apicosdk.gamesvc.example/";
            DEFAULT_BASE_FAQ_URL = "https://apicssdk.gamesvc.example/v2/";
            DEFAULT_BASE_AVATAR_URL = "https://avatarapi.appsvc.example/";
            DEFAULT_BASE_VOICE_URL = "https://fileupload.gamesvc.example/";
            DEFAULT_BASE_BILLING_URL = "https://iap.appsvc.example/";
            DEFAULT_BASE_PAY_URL = "https://pay.gamesvc.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://pay.gamesvc.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://gameapi.gamesvc.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport.gamesvc.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dgapi.gamesvc.example/";
            DEFAULT_BASE_LOG_REPORT_URL = "https://sdklog.appsvc.example";

        }

        // base
        baseUrlMap.put(SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        baseUrlMap.put(USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        baseUrlMap.put(AD_REPORT, DEFAULT_BASE_AD_URL);
        baseUrlMap.put(PUSH, DEFAULT_BASE_PUSH_URL);
        baseUrlMap.put(COMMUNITY_H5, DEFAULT_BASE_COMMUNITY_H5_URL);
        baseUrlMap.put(FAQ_H5, DEFAULT_BASE_FAQ_H5_URL);
        baseUrlMap.put(GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        baseUrlMap.put(COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        baseUrlMap.put(FAQ, DEFAULT_BASE_FAQ_URL);
        baseUrlMap.put(AVATAR, DEFAULT_BASE_AVATAR_URL);
        baseUrlMap.put(VOICE, DEFAULT_BASE_VOICE_URL);
        baseUrlMap.put(PAY, DEFAULT_BASE_PAY_URL);
        baseUrlMap.put(BILLING, DEFAULT_BASE_BILLING_URL);
        baseUrlMap.put(PAY_WEB, DEFAULT_BASE_PAY_WEB_URL);
        baseUrlMap.put(KAFKA_REPORT, DEFAULT_BASE_KAFKA_REPORT_URL);
        baseUrlMap.put(DATA_REPORT, DEFAULT_BASE_DATA_REPORT_URL);
        baseUrlMap.put(CTK_REPORT, DEFAULT_BASE_CTK_REPORT_URL);
        baseUrlMap.put(LOG_REPORT, DEFAULT_BASE_LOG_REPORT_URL);

        // sdk monitor
        monitorUrlMap.put(MONITOR_SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        // Monitor entries copy the defaults at load time and init never touches this map, so a
        // host overridden through init still maps to its default here.
        monitorUrlMap.put(MONITOR_USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        monitorUrlMap.put(MONITOR_PUSH, DEFAULT_BASE_PUSH_URL);
        monitorUrlMap.put(MONITOR_GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        monitorUrlMap.put(MONITOR_COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        monitorUrlMap.put(MONITOR_FAQ, DEFAULT_BASE_FAQ_URL);
        monitorUrlMap.put(MONITOR_AVATAR, DEFAULT_BASE_AVATAR_URL);
        monitorUrlMap.put(MONITOR_VOICE, DEFAULT_BASE_VOICE_URL);
        // The "pay" monitor key is seeded with the billing default, not the pay default, so
        // getMonitorUrl(MONITOR_PAY) and getBaseUrl(PAY) can return different URLs.
        monitorUrlMap.put(MONITOR_PAY, DEFAULT_BASE_BILLING_URL);

    }


    /**
     * Returns the default from the static block, or the value init last wrote for that name;
     * unknown names and null give "" instead of null.
     */
    public static String getBaseUrl(String urlName) {
        String baseUrl = baseUrlMap.get(urlName);
        return baseUrl == null ? "" : baseUrl;
    }


    static String getMonitorUrl(String urlKey) {
        String urlValue = monitorUrlMap.get(urlKey);
        return urlValue == null ? "" : urlValue;
    }


    /**
     * Returns the map's live key view, not a copy; since a HashMap key set supports removal,
     * removing from it deletes the matching base entry.
     */
    static Set<String> getBaseUrlNames() {
        return baseUrlMap.keySet();
    }

    /**
     * Also a live view, so keys that setMonitorUrl adds later appear in a set already handed out.
     */
    static Set<String> getMonitorKeys() {
        return monitorUrlMap.keySet();
    }


    /**
     * Returns "" unless init ran in an environment other than DEV, DEBUG and BETA and was given a
     * non-empty retryUrl for this name.
     */
    public static String getRetryBaseUrl(String urlName) {
        String baseUrl = baseRetryUrlMap.get(urlName);
        return baseUrl == null ? "" : baseUrl;
    }


    /**
     * Example: in BETA, an entry named "logReport" with betaUrl B sets baseUrlMap["logReport"] to
     * B, copies B into LogConfig.URL_BETA, and triggers one logger refresh after the loop; an
     * entry named "unknownService" is ignored.
     */
    public static void init(List<SDKConfig.UrlHostConfig> hostUrlConfigs) {
        // A null or empty list leaves every default in place and skips the logger refresh.
        if (hostUrlConfigs == null || hostUrlConfigs.size() <= 0) {
            return;
        }
        boolean needUpdateLogConfig = false;
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        // In DEV the hard-coded defaults always stay; the list is never examined, and no retry URL
        // is recorded.
        if (environment == OneMTSDKHttpEnvironment.DEV) {
            return;
        }
        for (SDKConfig.UrlHostConfig urlHostConfig : hostUrlConfigs) {
            // Entries without a name are skipped; when a name appears twice, the later entry wins
            // because each put overwrites the earlier value.
            if (urlHostConfig == null || TextUtils.isEmpty(urlHostConfig.name)) {
                continue;
            }

            // Only names already seeded are accepted, so a config entry for an unseeded name is
            // dropped rather than added as a new service.
            if (baseUrlMap.containsKey(urlHostConfig.name)) {
                // In DEBUG only debugUrl is used; an empty one keeps the current value, and
                // retryUrl is ignored because this branch continues before the retry step.
                if (environment == OneMTSDKHttpEnvironment.DEBUG) {
                    if (TextUtils.isEmpty(urlHostConfig.debugUrl)) {
                        continue;
                    }
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.debugUrl);
                    // The log report URL is also mirrored into LogConfig's static field for the
                    // current environment, since the logger reads its endpoint from there rather
                    // than from this map.
                    if (TextUtils.equals(urlHostConfig.name, LOG_REPORT)) {
                        LogConfig.URL_DEBUG = urlHostConfig.debugUrl;
                        needUpdateLogConfig = true;
                    }
                    continue;
                }
                if (environment == OneMTSDKHttpEnvironment.BETA) {
                    if (TextUtils.isEmpty(urlHostConfig.betaUrl)) {
                        continue;
                    }
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.betaUrl);
                    if (TextUtils.equals(urlHostConfig.name, LOG_REPORT)) {
                        LogConfig.URL_BETA = urlHostConfig.betaUrl;
                        needUpdateLogConfig = true;
                    }
                    continue;
                }
                // Any other environment uses url, replacing the base only when non-empty and
                // mirroring a log report URL into LogConfig.URL_RELEASE.
                if (!TextUtils.isEmpty(urlHostConfig.url)) {
                    baseUrlMap.put(urlHostConfig.name, urlHostConfig.url);
                    if (TextUtils.equals(urlHostConfig.name, LOG_REPORT)) {
                        LogConfig.URL_RELEASE = urlHostConfig.url;
                        needUpdateLogConfig = true;
                    }
                }
                // Checked independently of url, so an entry with only retryUrl records a fallback
                // while its base keeps the default.
                if (!TextUtils.isEmpty(urlHostConfig.retryUrl)) {
                    baseRetryUrlMap.put(urlHostConfig.name, urlHostConfig.retryUrl);
                }
            }
        }
        // The logger is rebuilt at most once per call, after all entries are applied, and only
        // when a log report URL was copied into LogConfig.
        if (needUpdateLogConfig) {
            IxriZaLogger.updateLogConfig(new LogConfig.Builder().create());
        }
    }

    /**
     * Adds a monitor URL only under a new key; seeded keys and keys added earlier keep their first
     * value. For example, setMonitorUrl("uc", X) changes nothing, while an unseen key is stored
     * with X.
     */
    public static void setMonitorUrl(String urlKey, String urlValue) {
        if (!monitorUrlMap.containsKey(urlKey)) {
            monitorUrlMap.put(urlKey, urlValue);
        }
    }
}
