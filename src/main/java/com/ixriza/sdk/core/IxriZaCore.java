/*
 * Keeps every value in a static field that setters overwrite and getters read back, so a value not
 * yet set reads as its initializer (null, "" or false). Only setGameLanguage has a side effect, an
 * EventBus post. getHttpEnvironment and getAppVersion derive their results from the loaded config
 * and the package manager.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.service.eventbus.ChangeLanguageEvent;

import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide SDK state: the application, the SDK's own versions, the game's app token and the
 * values the game sets about itself (activity, player, server, VIP level, review flag, version,
 * language). The game calls the setters; the SDK reads the getters.
 */
public class IxriZaCore {
    /**
     * Null until setApplication runs; getApplicationContext, and everything built on it such as
     * getAppVersion and request bodies, depend on it.
     */
    private static Application application;
    private static String sdkVersion = "";
    private static String sdkPublishDate = "";
    /**
     * Sent as appid in each request body and paired with gameAppKey, which signs it; both stay ""
     * until setGameAppToken.
     */
    private static String gameAppId = "";
    private static String gameAppKey = "";
    private static Locale systemLocale;

    private static Activity gameActivity;
    /**
     * Player, server and VIP values have no initializer, so they read null until the game sets
     * them, unlike gameVersion, which starts as "".
     */
    private static String gamePlayerId;
    private static String gamePlayerName;
    private static String gameServerId;
    private static String gamePlayerVipLevel;
    private static boolean gameReviewing;
    private static String gameVersion = "";
    /**
     * Null until the game sets a language; getGameLanguageStr then yields "" and request bodies
     * fall back to the device locale.
     */
    private static Locale gameLanguage;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkPublishDate(String publishDate) {
        sdkPublishDate = publishDate;
    }

    public static void setGameAppToken(String appId, String appKey) {
        gameAppId = appId;
        gameAppKey = appKey;
    }

    public static String getGameAppId() {
        return gameAppId;
    }

    public static String getGameAppKey() {
        return gameAppKey;
    }

    public static void setSystemLocale(Locale locale) {
        systemLocale = locale;
    }

    /**
     * The environment comes from the config file, which installOneMTSDK reads before any URL
     * table loads. A config without one is RELEASE.
     */
    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        OneMTSDKHttpEnvironment environment = SDKConfigManager.getSDKConfig().environment;
        // An empty config from getSDKConfig, as after a failed read, has a null environment and so
        // lands here on RELEASE.
        return environment == null ? OneMTSDKHttpEnvironment.RELEASE : environment;
    }

    public static boolean isHttpEnvironmentReleaseMode() {
        return getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE;
    }

    /**
     * The host app's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        try {
            Context context = getApplicationContext();
            // A null context before setApplication throws NullPointerException, which the
            // RuntimeException branch turns into "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static void setGamePlayerId(String playerId) {
        gamePlayerId = playerId;
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static void setGamePlayerName(String playerName) {
        gamePlayerName = playerName;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static void setGameServerId(String serverId) {
        gameServerId = serverId;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static void setGamePlayerVipLevel(String vipLevel) {
        gamePlayerVipLevel = vipLevel;
    }

    public static String getGamePlayerVipLevel() {
        return gamePlayerVipLevel;
    }

    public static void setGameReviewing(boolean reviewing) {
        gameReviewing = reviewing;
    }

    public static boolean isGameReviewing() {
        return gameReviewing;
    }

    public static void setGameVersion(String version) {
        gameVersion = version;
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    /** A language other than the one set before is posted as a ChangeLanguageEvent (the IM follows it). */
    public static void setGameLanguage(Locale language) {
        // Objects.equals handles null on both sides: null to "ar" posts, "ar" to "ar" does not,
        // and "ar" back to null posts again.
        boolean changed = !Objects.equals(gameLanguage, language);
        // Stored before posting, so subscribers that call getGameLanguage see the new language.
        gameLanguage = language;
        if (changed) {
            EventBus.getDefault().post(new ChangeLanguageEvent());
        }
    }

    public static Locale getGameLanguage() {
        return gameLanguage;
    }

    /** Whether the game language is written right to left (Arabic, Hebrew, Persian, Urdu). */
    public static boolean isRTL() {
        String lang = getGameLanguageStr();
        // "iw" is checked beside "he" because Java's Locale has long reported Hebrew under the old
        // code "iw".
        return "ar".equals(lang) || "he".equals(lang) || "iw".equals(lang) || "fa".equals(lang) || "ur".equals(lang);
    }

    /** The build for mainland China; this SDK is the international one. */
    public static boolean getChinaVersion() {
        // Always false, so callers branching on it never take the true path.
        return false;
    }

    /**
     * The game language's code, such as "ar", or "" when the game has set none.
     */
    public static String getGameLanguageStr() {
        // getLanguage gives only the language code and drops the region, so a locale for Arabic in
        // Egypt still yields "ar".
        return gameLanguage == null ? "" : gameLanguage.getLanguage();
    }
}
