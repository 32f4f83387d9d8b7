/*
 * Checks that the device has some camera, then asks for camera and storage permission. Once
 * permission is granted, it makes a new image Uri, records it as the pending source and starts the
 * camera to write there. Every failure becomes an onError code: no camera, the permission that is
 * missing, or an exception while preparing or launching the camera.
 */
package com.ixriza.sdk.media.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.media.AvatarGlobal;
import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.MediaParamsManager;
import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.media.util.MediaUtils;

/**
 * Opens the camera for a photo. The photo's Uri is kept in MediaParamsManager; the camera answers
 * MediaManager.onMediaResult with REQUEST_CODE_CAPTURE_PICTURE.
 */
public class CaptureHelper {
    private static final CaptureHelper INSTANCE = new CaptureHelper();

    public static CaptureHelper getInstance() {
        return INSTANCE;
    }

    public void onOpenCapture(final Activity activity, final OnPictureSelectCallback callback) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            callback.onError(MediaConstants.ERROR_CODE_NOT_SUPPORT_CAMERA);
            return;
        }
        PermissionChecker.checkCameraAndStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    Uri photoUri = MediaUtils.newImageUri(activity, AvatarGlobal.CAMERA_DIRECTORY);
                    // Recorded before the launch, because with EXTRA_OUTPUT set the camera's
                    // answer may carry no data. The result handler then finds the photo's Uri only
                    // here.
                    MediaParamsManager.getInstance().setUriSource(photoUri);
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, photoUri), MediaConstants.REQUEST_CODE_CAPTURE_PICTURE);
                } catch (Exception e) {
                    IxriZaLogger.logError(e);
                    callback.onError(MediaConstants.ERROR_CODE_CAN_NOT_CAPTURE);
                }
            }

            @Override
            public void onDenied(String permission) {
                // Only a denied camera permission maps to the camera error; any other denied
                // permission is reported as missing storage.
                callback.onError(Manifest.permission.CAMERA.equals(permission)
                        ? MediaConstants.ERROR_CODE_LACK_CAMERA_PERMISSION : MediaConstants.ERROR_CODE_LACK_STORAGE_PERMISSION);
            }
        });
    }
}
