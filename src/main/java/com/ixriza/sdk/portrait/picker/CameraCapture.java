/*
 * Launches the system camera for a portrait photo and remembers where the shot will land, so the
 * caller can read it back after the activity result. openCamera checks for a camera and asks
 * PermissionChecker; once access is granted it picks an output Uri by Android version and starts
 * the capture. The Uri and file live on the shared instance, so getPhotoUri must run on it after
 * the result, and a later openCamera replaces them.
 */
package com.ixriza.sdk.portrait.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.PermissionChecker;
import com.ixriza.sdk.portrait.PortraitConfig;
import com.ixriza.sdk.portrait.callback.BaseCallback;

import java.io.File;

public class CameraCapture {

    /**
     * Created on the first getInstance call and reused after that; it carries the pending photo
     * between openCamera and getPhotoUri.
     */
    private static CameraCapture instance;
    private Uri mPhotoUri;
    private File mPhotoFile;
    /**
     * Set once at construction: true on Android Q (API 29) and above, where the output Uri comes
     * from a MediaStore insert.
     */
    private boolean mScopedStorage;
    /**
     * The host activity must match this code, 0x22 (34), in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 0X22;

    private CameraCapture() {
        mScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static CameraCapture getInstance() {
        if (instance == null) {
            instance = new CameraCapture();
        }
        return instance;
    }

    public void openCamera(final Activity activity, final BaseCallback callback) {
        if (!CameraCapture.getInstance().hasCamera(activity)) {
            if (callback != null) {
                callback.onError(IxriZaAvatar.ERROR_CODE_NOT_SUPPORT_CAMERA);
            }
            return;
        }
        PermissionChecker.requestPermissions(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    mPhotoFile = createPhotoFile(PortraitConfig.CAMERA_DIR);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (mScopedStorage) {
                        //分区存储下通过媒体库插入获取拍照输出Uri
                        mPhotoUri = ImageCropper.getInstance().insertImageUri(activity);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ContentValues contentValues = new ContentValues(1);
                            // From Android N a file Uri passed to another app throws
                            // FileUriExposedException, so a MediaStore row whose DATA column holds
                            // the file path supplies a content Uri instead.
                            contentValues.put(MediaStore.Images.Media.DATA, mPhotoFile.getAbsolutePath());
                            mPhotoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            mPhotoUri = Uri.fromFile(mPhotoFile);
                        }
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(IxriZaAvatar.ERROR_CODE_CAN_NOT_CAPTURE);
                    }
                    IxriZaLogger.logError(e);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callback == null) {
                    return;
                }
                // Only a denied storage permission is reported; any other denial ends with no
                // callback.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    callback.onError(IxriZaAvatar.ERROR_CODE_LACK_STORAGE_PERMISSION);
                }
            }
        });
    }

    public Uri getPhotoUri() {
        if (mScopedStorage) {
            return mPhotoUri;
        } else {
            // Below Q the file itself is checked, so null means nothing has been written yet or
            // openCamera never ran.
            return mPhotoFile != null && mPhotoFile.exists() ? Uri.fromFile(mPhotoFile) : null;
        }
    }

    private File createPhotoFile(String dir) {
        File file = new File(dir);
        file.mkdirs();
        // dir is joined without a separator, so it must end with one: "/a/b/" and 123 give
        // /a/b/123.png. The file is only named here, not created.
        return new File(dir + System.currentTimeMillis() + ".png");
    }

    public boolean hasCamera(Context context) {
        if (context != null && context.getPackageManager() != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } else {
            // With no context or package manager, a camera is assumed to be present.
            return true;
        }
    }
}
