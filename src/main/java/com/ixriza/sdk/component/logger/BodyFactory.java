/*
 * Builds the common header and per-event bodies attached to log records. Both methods start from a
 * new bean and fill app fields from IxriZaLogger.providerProxy when one is set. They then fill
 * device fields from InfoProvider, Build and the default locale. The whole fill runs in a
 * catch-all block, so a failing lookup logs an error and returns the bean with only the fields set
 * before the failure.
 */
package com.ixriza.sdk.component.logger;

import android.os.Build;
import android.util.Log;

import com.ixriza.sdk.component.logger.util.Utils;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.Locale;
import java.util.TimeZone;

public class BodyFactory {
    public static CommonBodyBean getCommonLogInfoBean() {
        CommonBodyBean bodyInfo = new CommonBodyBean();
        try {
            SDKInfoProviderProxy sdkInfoProvider = IxriZaLogger.providerProxy;
            // Without a provider, app language and channel keep their initial values.
            if (null != sdkInfoProvider) {
                bodyInfo.appInfo.appLang = sdkInfoProvider.getAppLang();
                bodyInfo.appInfo.channel = sdkInfoProvider.getAppInfoChannel();
            }
            //appInfo
            bodyInfo.appInfo.packageName = InfoProvider.getAppPackageName();
            // The integer version code is stored as text, so 42 becomes "42".
            bodyInfo.appInfo.version = String.valueOf(InfoProvider.getAppVersionCode());
            // deviceInfo
            bodyInfo.deviceInfo.jailbreak = InfoProvider.isDeviceRooted() ? "true" : "false";
            bodyInfo.deviceInfo.imei = InfoProvider.getDeviceId();
            bodyInfo.deviceInfo.androidid = InfoProvider.getAndroidID();
            bodyInfo.deviceInfo.sn = InfoProvider.getSerial();
            bodyInfo.deviceInfo.userAgent = DeviceUtil.getUserAgent();
            bodyInfo.deviceInfo.osVersion = String.valueOf(Build.VERSION.RELEASE);
            bodyInfo.deviceInfo.cpu = InfoProvider.getCPUName();
            bodyInfo.deviceInfo.mem = String.valueOf(InfoProvider.getTotalMemory());
            bodyInfo.deviceInfo.deviceModel = Build.MODEL;
            bodyInfo.deviceInfo.fullStorage = String.valueOf(InfoProvider.getTotalSize());
            bodyInfo.deviceInfo.freeStorage = InfoProvider.getFreeStorageSize();
            bodyInfo.deviceInfo.screenWidth = InfoProvider.getScreenWidth();
            bodyInfo.deviceInfo.screenHeight = InfoProvider.getScreenHeight();
            bodyInfo.deviceInfo.timezone = TimeZone.getDefault().getID();
            bodyInfo.deviceInfo.carrier = InfoProvider.getNetworkOperatorName();
            bodyInfo.deviceInfo.threadLimit = InfoProvider.getThreadsLimit();
            bodyInfo.deviceInfo.deviceLang = Locale.getDefault().getLanguage();
            InfoProvider.NetworkType networkType = InfoProvider.getNetworkType();
            // A null network type is stored as an empty string.
            bodyInfo.deviceInfo.network = networkType == null ? "" : networkType.getNetType();
        } catch (Throwable e) {
            Utils.loge("获取SDK信息失败！");
            LogUtil.e(Log.getStackTraceString(e));
        }
        return bodyInfo;
    }

    public static LogBean getEventBodyBean() {
        // Carries fewer device fields than the common body (language, network and free storage
        // only), plus ids and SDK version from the provider.
        LogBean bodyBean = new LogBean();
        try {
            SDKInfoProviderProxy sdkInfoProvider = IxriZaLogger.providerProxy;
            if (null != sdkInfoProvider) {
                bodyBean.appInfo.appLang = sdkInfoProvider.getAppLang();
                bodyBean.appId = sdkInfoProvider.getAppId();
                bodyBean.adId = sdkInfoProvider.getAdId();
                bodyBean.ltDeviceId = sdkInfoProvider.getLtDeviceId();
                bodyBean.sdkVersion = sdkInfoProvider.getSdkVersion();
                bodyBean.appInfo.channel = sdkInfoProvider.getAppInfoChannel();
            }
            bodyBean.deviceInfo.deviceLang = Locale.getDefault().getLanguage();
            InfoProvider.NetworkType networkType = InfoProvider.getNetworkType();
            bodyBean.deviceInfo.network = networkType == null ? "" : networkType.getNetType();
            bodyBean.deviceInfo.freeStorage = InfoProvider.getFreeStorageSize();
            // Milliseconds since IxriZaLogger.startTime. For example, a start time 2500 ms ago
            // gives 2500.
            bodyBean.duration = System.currentTimeMillis() - IxriZaLogger.startTime;
            // The timestamp is whole seconds as text, while duration stays in milliseconds.
            bodyBean.timestamp = String.valueOf(Utils.getCurrentTimeBySecond());
        } catch (Throwable e) {
            Utils.loge("获取SDK信息失败！");
            LogUtil.e(Log.getStackTraceString(e));
        }
        return bodyBean;
    }
}
