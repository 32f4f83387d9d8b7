/*
 * Answers whether the app holds one permission, using ContextCompat so the same call works on
 * every Android version the library supports.
 */
package com.ixriza.sdk.component.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
