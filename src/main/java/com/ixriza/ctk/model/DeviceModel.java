/*
 * Collects device facts in a process-wide singleton and flattens them into a key-value map,
 * together with live readings and app-level identifiers. init(Context) must run first: it stores
 * the context and caches values that stay fixed during a run, such as screen size, total storage
 * and board. getDeviceModelMap then merges those cached fields with values fetched again on every
 * call from DeviceUtils, IxriZaIdentifier and CTKLibrary. The map therefore shows battery,
 * network, storage use and user ids as they are at the moment of the call.
 */
package com.ixriza.ctk.model;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.e.VersionUtils;
import com.ixriza.ctk.e.DeviceUtils;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

public class DeviceModel {
    private int platform;
    private String androidId;
    private String userAgent;
    private String sn;
    private int jailbreak;
    private String osVersion;
    private String cpu;
    private String cpuType = "";
    private long mem;
    private long stg;
    private String deviceModel;
    private int screenHeight;
    private int screenWidth;
    private String imei;
    private String basebandVersion;
    private int totalVolume;
    private String board;
    private String packageName;
    private String deviceFingerprint;
    /**
     * Defaults to true, so push_on reads 1 until init replaces it with the real setting.
     */
    private boolean isPushOn = true;
    /**
     * Set only at the end of init. getDeviceModelMap does not check it, so callers use
     * isInitialized to avoid building a map from default field values.
     */
    private boolean initialized = false;

    private Context context;

    private DeviceModel() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class,
     * under class-initialization locking and without explicit synchronization.
     */
    private static class SingletonHolder {
        private static final DeviceModel INSTANCE = new DeviceModel();
    }

    public static DeviceModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new HashMap on each call. Fields cached by init are copied as they are. Ad id,
     * IMEI, storage use, time zone, network, battery, volume, SSID and the CTKLibrary values are
     * read again each time. Empty provider strings are replaced per key: ids and versions fall
     * back to "0", while languages, sdid and uuid fall back to "".
     */
    public Map<String, Object> getDeviceModelMap() {
        Map<String, Object> deviceModelMap = new HashMap<>();
        deviceModelMap.put("platform", platform);
        String adId = IxriZaIdentifier.getInstance(context).getRealTimeAdId();
        // An empty or null ad id becomes "0"; any other value is upper-cased, e.g. "ab-12" becomes
        // "AB-12".
        deviceModelMap.put("ad_id", TextUtils.isEmpty(adId) ? "0" : adId.toUpperCase());
        deviceModelMap.put("android_id", androidId);
        // Re-read on each call and written back into the field. It falls back to the CTKLibrary
        // copy and finally to "", so the key never holds null.
        imei = DeviceUtils.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = CTKLibrary.getInstance().getImeiData();
        }
        deviceModelMap.put("imei", imei != null ? imei : "");
        deviceModelMap.put("ua", userAgent);
        deviceModelMap.put("sn", sn);
        deviceModelMap.put("jbk", jailbreak);
        deviceModelMap.put("os", osVersion);
        deviceModelMap.put("cpu", cpu);
        deviceModelMap.put("cpu_type", cpuType);
        deviceModelMap.put("mem", mem);
        deviceModelMap.put("model", deviceModel);
        deviceModelMap.put("stg", stg);
        // Used storage is total minus currently available, both from DeviceUtils. For example, stg
        // 64000 with 20000 available gives usg 44000, in the unit those helpers share.
        deviceModelMap.put("usg", stg - DeviceUtils.getAvailableStorage());
        deviceModelMap.put("hgt", screenHeight);
        deviceModelMap.put("wdt", screenWidth);
        deviceModelMap.put("tz", DeviceUtils.getTimeZone());
        deviceModelMap.put("utm", "0");
        deviceModelMap.put("fp", "0");
        String language = CTKLibrary.getInstance().getDeviceLang();
        deviceModelMap.put("dla", TextUtils.isEmpty(language) ? "" : language);
        deviceModelMap.put("net", DeviceUtils.getNetworkType(context));
        deviceModelMap.put("carrier", DeviceUtils.getCarrier(context));
        deviceModelMap.put("ifid", IxriZaIdentifier.getInstance(context).getIfIdSync());
        deviceModelMap.put("ltid", CTKLibrary.getInstance().getLtid());
        deviceModelMap.put("batsts", DeviceUtils.getBatteryStatus(context));
        deviceModelMap.put("batlvl", DeviceUtils.getBatteryLevel(context));
        deviceModelMap.put("vol", DeviceUtils.getVolume(context));
        deviceModelMap.put("tvol", totalVolume);
        deviceModelMap.put("board", board);
        deviceModelMap.put("bbv", basebandVersion);
        deviceModelMap.put("ssid", DeviceUtils.getSsid(context));
        deviceModelMap.put("dfp", deviceFingerprint);
        String constantVersion = VersionUtils.getConstantVersion();
        deviceModelMap.put("cv", TextUtils.isEmpty(constantVersion) ? "0" : constantVersion);
        deviceModelMap.put("bundleid", packageName);
        deviceModelMap.put("if_version", IxriZaIdentifier.getIfIdVersion());

        String sdId = IxriZaIdentifier.getInstance(context).getSdIdSync();
        deviceModelMap.put("sdid", TextUtils.isEmpty(sdId) ? "" : sdId.toUpperCase());
        
        String kid = CTKLibrary.getInstance().getKingdomId();
        deviceModelMap.put("kid", TextUtils.isEmpty(kid) ? "0" : kid);
        String aid = CTKLibrary.getInstance().getAllianceId();
        deviceModelMap.put("aid", TextUtils.isEmpty(aid) ? "0" : aid);
        String userId = CTKLibrary.getInstance().getUserId();
        deviceModelMap.put("uid", TextUtils.isEmpty(userId) ? "0" : userId);
        deviceModelMap.put("channel", CTKLibrary.getInstance().getChannel());
        String gamelanguage = CTKLibrary.getInstance().getGameLang();
        deviceModelMap.put("gla", TextUtils.isEmpty(gamelanguage) ? "" : gamelanguage);

        String sv = CTKLibrary.getInstance().getSdkVersion();
        deviceModelMap.put("sv", TextUtils.isEmpty(sv) ? "0" : sv);
        String apv = CTKLibrary.getInstance().getAppVersion();
        deviceModelMap.put("apv", TextUtils.isEmpty(apv) ? "0" : apv);
        String gv = CTKLibrary.getInstance().getGameVersion();
        deviceModelMap.put("gv", TextUtils.isEmpty(gv) ? "0" : gv);

        deviceModelMap.put("gl_renderer", CTKLibrary.getInstance().getGlRender());
        deviceModelMap.put("gl_version", CTKLibrary.getInstance().getGlVersion());
        deviceModelMap.put("gl_vendor", CTKLibrary.getInstance().getGlVendor());

        String uuid = IxriZaIdentifier.getInstance(context).getUUID();
        String cacheAdId = IxriZaIdentifier.getInstance(context).getAdIdSync();
        // idfv and oaid are always sent empty; only uuid and cache_ad_id carry identifier values
        // here, and cache_ad_id is upper-cased with "0" as its default.
        deviceModelMap.put("idfv", "");
        deviceModelMap.put("oaid", "");
        deviceModelMap.put("uuid", !TextUtils.isEmpty(uuid) ? uuid : "");
        deviceModelMap.put("cache_ad_id", !TextUtils.isEmpty(cacheAdId) ? cacheAdId.toUpperCase() : "0");
        
        deviceModelMap.put("push_on", this.isPushOn ? 1 : 0 );
        return deviceModelMap;
    }

    /**
     * Caches the device facts that do not change during a run and keeps the context for later map
     * builds. Calling it again re-reads everything and replaces the stored context; platform is
     * fixed at 1.
     */
    public void init(Context context) {
        this.context = context;

        this.platform = 1;
        this.androidId = DeviceUtils.getAndroidId(context);
        this.userAgent = DeviceUtils.getUserAgent();
        this.sn = DeviceUtils.getSerialNumber(context);
        this.jailbreak = DeviceUtils.getRootState();
        this.osVersion = DeviceUtils.getOsVersion();
        this.cpu = DeviceUtils.getCpu();
        this.cpuType = DeviceUtils.getCpuType();
        // Normalized so the cpu_type key is never null.
        if (this.cpuType == null) {
            this.cpuType = "";
        }
        this.mem = DeviceUtils.getTotalMemory();
        this.stg = DeviceUtils.getTotalStorage();
        this.deviceModel = DeviceUtils.getDeviceModel();
        Point point = DeviceUtils.getScreenSize(context);
        // A null screen size is recorded as 0 by 0.
        this.screenWidth = point == null ? 0 : point.x;
        this.screenHeight = point == null ? 0 : point.y;
        this.totalVolume = DeviceUtils.getTotalVolume(context);
        this.basebandVersion = DeviceUtils.getBasebandVersion();
        // When the baseband version is empty, the radio version is used instead.
        if (TextUtils.isEmpty(this.basebandVersion)) {
            this.basebandVersion = DeviceUtils.getRadioVersion();
        }
        this.board = DeviceUtils.getBoard();
        this.deviceFingerprint = DeviceUtils.getFingerprint();
        this.packageName = DeviceUtils.getPackageName(context);
        this.isPushOn = DeviceUtils.isPushEnabled(context);
        // Assigned last, so it turns true only after every field above has been set without an
        // exception.
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
