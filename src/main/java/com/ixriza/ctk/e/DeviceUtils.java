/*
 * Stateless static readers: each method asks Build, an Android system service, the file system or
 * the SDK's DeviceUtil and NetworkUtil at call time and keeps nothing between calls. Methods
 * taking a Context need it only to reach system services. /proc files go through readProcValue,
 * which getCpu falls back from and getTotalMemory parses, and the two battery getters each fetch
 * the sticky battery broadcast through getBatteryIntent. The IMEI and serial reads, which the
 * system may refuse, are caught and turned into a placeholder.
 */
package com.ixriza.ctk.e;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;

/**
 * The device facts of the fingerprint, read from Android. Storage and memory sizes are in bytes.
 */
public class DeviceUtils {
    /**
     * getRootState appends "su" straight to each entry, so every directory here must end with a
     * slash.
     */
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/data/local/bin/", "/data/local/xbin/"};

    /**
     * Free bytes of the data partition, in the unit of getTotalStorage.
     */
    public static long getAvailableStorage() {
        // getAvailableBytes counts only the blocks free to ordinary apps, so it can be below the
        // partition's raw free space; a fresh StatFs makes each call current.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /**
     * The default time zone's id, such as "Asia/Riyadh".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getUserAgent() {
        return DeviceUtil.getUserAgent();
    }

    /**
     * 1 when an su binary is found in one of the usual places, else 0.
     */
    public static int getRootState() {
        // Stops at the first directory holding a file named su; exists() checks presence only, not
        // whether the file can run.
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Hardware line of /proc/cpuinfo, or Build.HARDWARE on kernels that have none.
     */
    public static String getCpu() {
        // The first line starting with "Hardware" wins; a missing line or an unreadable file gives
        // "", and both fall back to Build.HARDWARE.
        String hardware = readProcValue("/proc/cpuinfo", "Hardware");
        return TextUtils.isEmpty(hardware) ? Build.HARDWARE : hardware;
    }

    public static String getCpuType() {
        return Build.CPU_ABI;
    }

    /**
     * MemTotal of /proc/meminfo, or 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        // The line reads like "MemTotal:        3809180 kB".
        String value = readProcValue("/proc/meminfo", "MemTotal");
        // Trace: "3809180 kB" splits on whitespace to "3809180", and 3809180 * 1024 = 3900600320
        // bytes. A value that does not start with digits throws NumberFormatException, which is
        // not caught here.
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.split("\\s+")[0]) * 1024;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBasebandVersion() {
        // Read from the radio when called, and null while it is not known; getRadioVersion reads
        // Build.RADIO, which is set once when Build loads.
        return Build.getRadioVersion();
    }

    public static String getRadioVersion() {
        return Build.RADIO;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * "" where the system refuses the IMEI, as it does for apps from Android 10 on.
     */
    public static String getImei(Context context) {
        // Throwable, not just SecurityException, is caught, so any failure inside
        // DeviceUtil.getImei yields "" plus a debug log.
        try {
            return DeviceUtil.getImei(context);
        } catch (Throwable e) {
            LogUtil.d("no imei: " + e);
            return "";
        }
    }

    /**
     * "" without a connection, "2G" to "5G" on mobile data, else the connection's type name, such
     * as "WIFI".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Subtype is the radio technology; UMTS, HSPA, EVDO, unknown (0) and any code not listed
        // here fall to "3G", so NETWORK_TYPE_HSPAP, for example, gives "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /**
     * The name of the mobile network's operator, "" without one.
     */
    public static String getCarrier(Context context) {
        return NetworkUtil.getCarrier(context);
    }

    /**
     * A BatteryManager.BATTERY_STATUS_ value.
     */
    public static int getBatteryStatus(Context context) {
        Intent battery = getBatteryIntent(context);
        // A null sticky intent and a missing status extra both give BATTERY_STATUS_UNKNOWN.
        return battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    /**
     * The charge in percent, or -1 while the system has not reported one.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = getBatteryIntent(context);
        // Integer percent: level 37 on scale 50 gives 37 * 100 / 50 = 74; a missing level on the
        // default scale gives -1 * 100 / 100 = -1.
        return battery == null ? -1
                : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * Each battery getter fetches its own copy, so a status and a level read one after the other
     * may come from different broadcasts.
     */
    private static Intent getBatteryIntent(Context context) {
        // The battery broadcast is sticky: a null receiver just returns its last value.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The media volume, between 0 and getTotalVolume.
     */
    public static int getVolume(Context context) {
        // Only STREAM_MUSIC is read, counted in the stream's own steps rather than in percent.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getTotalVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The Wi-Fi network's name in quotes; from Android 8.1 on "<unknown ssid>" without the location
     * permission.
     */
    public static String getSsid(Context context) {
        // Looked up on the application context, since a WifiManager obtained from an Activity
        // context can keep that Activity alive.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getSSID();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Build.UNKNOWN where the system refuses the serial, as it does for apps from Android 10 on.
     */
    public static String getSerialNumber(Context context) {
        try {
            // getSerial needs READ_PHONE_STATE on Android 8 and 9 and throws SecurityException
            // without it; older releases read the Build.SERIAL field instead.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    /**
     * The full display in pixels, system bars included.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isPushEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The text after the colon of the first line in a /proc file that starts with key (the whole
     * first line for an empty key), or "" when there is none.
     */
    public static String readProcValue(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Prefix match, so a key of "Mem" would take the first of the MemTotal, MemFree
                // and MemAvailable lines; the first matching line wins.
                if (line.startsWith(key)) {
                    // Without a colon, indexOf gives -1 and the whole trimmed line comes back;
                    // "Hardware\t: X1" gives "X1".
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and treated like a missing key;
            // try-with-resources closes the reader on every exit.
            LogUtil.d("cannot read " + path + ": " + e);
        }
        return "";
    }
}
