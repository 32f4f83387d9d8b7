/*
 * Thin static adapters over DeviceUtils and the PackageManager, each reading a fresh value on
 * every call with no caching.
 */
package com.ixriza.sdk.component.logger;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.ixriza.ctk.e.DeviceUtils;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * The app and device values of the log bodies, read through the application context of
 * IxriZaCore. Sizes are in bytes.
 */
public class InfoProvider {

    /**
     * The kind of connection, as DeviceUtils.getNetworkType names it.
     */
    public static class NetworkType {
        /**
         * Holds the type string unchanged; the constructor is package-private, so only
         * getNetworkType creates one.
         */
        private final String netType;

        NetworkType(String netType) {
            this.netType = netType;
        }

        public String getNetType() {
            return netType;
        }
    }

    /**
     * Read on every call, so IxriZaCore must hold the application context before any getter here
     * runs.
     */
    private static Context context() {
        return IxriZaCore.getApplicationContext();
    }

    public static String getAppPackageName() {
        return DeviceUtils.getPackageName(context());
    }

    /**
     * The host app's versionCode, or 0 when it cannot be read.
     */
    public static long getAppVersionCode() {
        try {
            // PackageInfoCompat reads the full long version code on newer systems and the old int
            // versionCode on older ones.
            return PackageInfoCompat.getLongVersionCode(
                    context().getPackageManager().getPackageInfo(context().getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isDeviceRooted() {
        // Only a state of exactly 1 counts as rooted; any other value reads as false.
        return DeviceUtils.getRootState() == 1;
    }

    /**
     * The IMEI, "" where the system refuses it.
     */
    public static String getDeviceId() {
        return DeviceUtils.getImei(context());
    }

    public static String getAndroidID() {
        return DeviceUtils.getAndroidId(context());
    }

    public static String getSerial() {
        return DeviceUtils.getSerialNumber(context());
    }

    public static String getCPUName() {
        return DeviceUtils.getCpu();
    }

    public static long getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }

    public static long getTotalSize() {
        return DeviceUtils.getTotalStorage();
    }

    public static String getFreeStorageSize() {
        // Turned into a decimal string, unlike getTotalSize, which stays a long.
        return String.valueOf(DeviceUtils.getAvailableStorage());
    }

    public static int getScreenWidth() {
        // Width and height each query the screen size anew, so the two can come from different
        // calls.
        return DeviceUtils.getScreenSize(context()).x;
    }

    public static int getScreenHeight() {
        return DeviceUtils.getScreenSize(context()).y;
    }

    public static String getNetworkOperatorName() {
        return DeviceUtils.getCarrier(context());
    }

    /**
     * The system-wide thread limit of the kernel, "" where it cannot be read.
     */
    public static String getThreadsLimit() {
        // The second argument is the fallback the read returns on failure.
        return DeviceUtils.readProcValue("/proc/sys/kernel/threads-max", "");
    }

    public static NetworkType getNetworkType() {
        // A new wrapper per call; nothing is cached between calls.
        return new NetworkType(DeviceUtils.getNetworkType(context()));
    }
}
