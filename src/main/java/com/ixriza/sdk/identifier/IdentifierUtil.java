/*
 * Static helpers for the identifier package: a main-thread test, IMEI and ANDROID_ID lookups, a
 * READ_PHONE_STATE permission check and a lowercase MD5 hex digest. Failures in the IMEI,
 * permission and digest helpers are logged and turned into an empty string or false instead of
 * being thrown.
 */
package com.ixriza.sdk.identifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;

import java.security.MessageDigest;

class IdentifierUtil
{
    static boolean isMainThread()
    {
        // A thread without a Looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static String getImei(Context context)
    {
        try
        {
            return DeviceUtil.getImei(context);
        }
        catch (Throwable e)
        {
            LogUtil.e("获取设备ID失败!");
        }
        return "";
    }

    static boolean hasPhoneStatePermission(Context context)
    {
        // Starts at -1 rather than PERMISSION_GRANTED, so any exception below makes the method
        // return false.
        int ret = -1;
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int targetSdkVersion = pi.applicationInfo.targetSdkVersion;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Apps targeting below 23 on API 23+ go through the androidx PermissionChecker,
                // which also checks the app-op that the user can switch off for such apps.
                if(targetSdkVersion >= Build.VERSION_CODES.M)
                {
                    ret = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                }
                else
                {
                    ret = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                }
            }
            else
            {
                ret = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            }
        }catch (Exception e)
        {
            LogUtil.e(Log.getStackTraceString(e));
        }

        return ret == PackageManager.PERMISSION_GRANTED;
    }

    static String md5(String s)
    {
        String result = "";
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset; a null s throws here, and the catch then
            // returns the empty result.
            byte[] input = s.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] hash = digest.digest();
            char hex[] = new char[hash.length * 2];
            int k = 0;
            // Each byte becomes two lowercase hex digits, high nibble first. For byte 0xFF (-1),
            // -1 >>> 4 & 0xf is 15 and -1 & 0xf is 15, giving ff, so a 16-byte digest yields 32
            // characters.
            for (byte value : hash) {
                hex[k++] = hexDigits[value >>> 4 & 0xf];
                hex[k++] = hexDigits[value & 0xf];
            }
            result = new String(hex);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return result;
    }

    static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    static String getPlaceholderId(Context context)
    {
        return "";
    }
}
