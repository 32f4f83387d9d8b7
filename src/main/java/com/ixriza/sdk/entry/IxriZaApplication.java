/*
 * Bootstraps the SDK when the host application is created, either by extending this class, whose
 * onCreate runs the install, or by calling the static install method from another Application.
 * Every process loads SDKConfig and sets the app token, but a secondary process only gives WebView
 * a per-process data directory suffix and stops. The main process then sets up core state,
 * logging, routing, HTTP with its interceptors, crash handling, identifiers and push, requests the
 * server config, and registers the account platform modules. isMainProcess records the current
 * process name in lastProcessName, which the suffix calls later read, so the process check must
 * come first.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.imageloader.IxriZaImageLoader;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.SDKInfoProviderProxy;
import com.ixriza.sdk.component.threadmonitor.IxriZaThreadMonitor;
import com.ixriza.sdk.component.threadmonitor.ThreadMonitorCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.provider.ReportProviderServiceImpl;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.entry.util.CrashHandler;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.PushModule;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.facebook.FacebookManager;
import com.ixriza.sdk.user.google.UserGoogleModuleService;

import java.util.List;
import java.util.Map;

public class IxriZaApplication extends MultiDexApplication {

    /**
     * Filled in by isMainProcess; stays "" if the current pid is not found in the running process
     * list.
     */
    private static String lastProcessName = "";

    /**
     * Kept static for hosts that do not extend this class and so must install MultiDex themselves.
     */
    public static void installMultiDex(Application application) {
        MultiDex.install(application);
    }

    public static void installOneMTSDK(Application application) {
        // The app token is set before the process check, so secondary processes have it too.
        SDKConfig sdkConfig = SDKConfigManager.init(application);
        if (sdkConfig != null && sdkConfig.appInfo != null) {
            IxriZaCore.setGameAppToken(sdkConfig.appInfo.appId, sdkConfig.appInfo.appKey);
        }
        // The check also fills lastProcessName for the suffix call; setDataDirectorySuffix exists
        // only from Android P, hence the version guard.
        if (!isMainProcess(application)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(lastProcessName);
            }
            return;
        }

        String brandName = Build.MANUFACTURER;
        // A null manufacturer becomes "" so the lower-casing below cannot throw.
        brandName = TextUtils.isEmpty(brandName) ? "" : brandName;

        // In the main process lastProcessName equals the package name, so that is the suffix used
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && brandName.toLowerCase().contains("samsung")) {
            // 三星设备在主进程中也设置WebView数据目录后缀
            WebView.setDataDirectorySuffix(lastProcessName);
        }

        String packageName = application.getPackageName();
        // ARouter logging and debug mode are switched on only for package names ending in .test or
        // .beta.
        if (packageName.endsWith(".test") || packageName.endsWith(".beta")) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        IxriZaCore.setApplication(application);
        IxriZaCore.setSdkVersion("3.18.7");
        IxriZaCore.setSdkPublishDate("20211216165812");
        IxriZaLogger.startTime = System.currentTimeMillis();
        // Each getter reads its value when the logger asks for it instead of copying it now, so
        // later changes such as the game language are reflected; the channel is always "".
        IxriZaLogger.providerProxy = new SDKInfoProviderProxy() {
            @Override
            public String getAppLang() {
                return IxriZaCore.getGameLanguageStr();
            }

            @Override
            public String getAppInfoChannel() {
                return "";
            }

            @Override
            public String getAppId() {
                return IxriZaCore.getGameAppId();
            }

            @Override
            public String getAdId() {
                return IxriZaIdentifier.getInstance(application).getAdIdSync();
            }

            @Override
            public String getLtDeviceId() {
                return IxriZaIdentifier.getInstance(application).getSdIdSync();
            }

            @Override
            public String getSdkVersion() {
                return IxriZaCore.getSdkVersion();
            }
        };
        ARouter.init(application);
        ReportProviderServiceImpl.register();
        IxriZaHttp.init(application);
        // The interceptors are added before the server config request below, which is sent through
        // IxriZaHttp.
        IxriZaHttp.getInstance().config().addInterceptor(new SdkUrlInterceptor())
                .addInterceptor(new NetworkAnalysisInterceptor());
        CrashHandler.init(application);
        IxriZaImageLoader.getInstance(application);
        IxriZaThreadMonitor.init(new ThreadMonitorCallback() {
            @Override
            public void onError(Throwable throwable) {

                IxriZaLogger.logError(throwable);
            }

            @Override
            public void onLimitTriggered(Map<String, String> tags) {
                // Limit reports carry only the tags, with no throwable.
                IxriZaLogger.logError(null, tags);
            }
        });
        LogUtil.setLogLevel(Log.VERBOSE);
        IxriZaCore.setSystemLocale(LanguageUtil.getDeviceLocale(application));
        // starts making the sdid, which signed requests carry
        IxriZaIdentifier.getInstance(application).getSdIdSync();
        PushModule.init(application);
        // Runs after HTTP setup and after identifier creation has started, since the request goes
        // through IxriZaHttp.
        ServerConfigManager.getInstance().requestServerConfig();
        // the account's platform modules: Facebook's login, the Google module (with the first activity)
        UserInstanceManager.getInstance().registerUserInstance(FacebookManager.getInstance());
        // Facebook is registered unconditionally, but the Google module starts only when SDKConfig
        // was loaded, because its initModule needs it.
        if (sdkConfig != null) {
            startModule(application, new UserGoogleModuleService(), sdkConfig);
        }
    }

    /** A module starts with the application, then with the first activity the game creates. */
    private static void startModule(final Application application, final IModuleService module, final SDKConfig sdkConfig) {
        module.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The callback removes itself before initializing, so initModule runs once, for
                // the first activity created after install.
                application.unregisterActivityLifecycleCallbacks(this);
                module.initModule(activity, sdkConfig);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    protected static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without an ActivityManager the process is treated as the main one.
            if (am == null) {
                return true;
            }
            int currentPid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            // Finds this process by pid and keeps its name for the WebView suffix calls.
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                if (process.pid == currentPid) {
                    lastProcessName = process.processName;
                    break;
                }
            }
            // Main only when the process name equals the package name; e.g. a process named
            // "pkg:push" for package "pkg" is secondary.
            return context.getPackageName().equals(lastProcessName);
        } catch (Exception e) {
            // Any exception, such as iterating a null process list, is treated as the main
            // process.
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the base application is initialized before the SDK install.
        installOneMTSDK(this);
    }
}
