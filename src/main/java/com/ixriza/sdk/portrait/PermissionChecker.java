/*
 * Inherits the media module's checks and adds requestPermissions, which always asks for camera and
 * storage together, whether the caller wants the camera or the gallery.
 */
package com.ixriza.sdk.portrait;

import android.app.Activity;

/**
 * The avatar module's permission request: the camera and external storage together, for both the
 * camera and the gallery. The callback type is the media module's PermissionCallback.
 */
public class PermissionChecker extends com.ixriza.sdk.media.PermissionChecker {

    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        checkCameraAndStoragePermission(activity, callback);
    }
}
