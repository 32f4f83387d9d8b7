/*
 * Checks whether the app may post notifications and opens the matching system settings screen. On
 * Android 8.0 and later the settings intent uses the app-notification action and the standard
 * package extra. The legacy app_package and app_uid extras are added on every version. If
 * launching that intent throws, the app details screen is opened instead.
 */
package com.ixriza.im.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

internal object NotificationUtils {

    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean {
        return try {
            val notificationManagerCompat =
                NotificationManagerCompat.from(context)
            notificationManagerCompat.areNotificationsEnabled()
        } catch (t: Throwable) {
            t.printStackTrace()
            // Returns true when the check itself fails, so callers treat an unknown state as
            // enabled.
            true
        }

    }

    @JvmStatic
    fun openNotificationSetting(context: Context) {
        try {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            }

            //8.0及以后版本使用这两个extra.  >=API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, UIUtils.getPackageName())
                intent.putExtra(
                    "android.intent.extra.CHANNEL_ID",
                    CommonUtil.application.applicationInfo.uid
                )
            }
            intent.putExtra("app_package", UIUtils.getPackageName())
            intent.putExtra("app_uid", CommonUtil.application.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //出现异常则跳转到应用设置界面
            val intent = Intent()

            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI selects this app's details page.
            val uri = Uri.fromParts("package", UIUtils.getPackageName(), null)
            intent.data = uri
            // This second startActivity is not guarded, so a failure here propagates to the
            // caller.
            context.startActivity(intent)
        }

    }
}
