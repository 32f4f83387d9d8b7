/*
 * Opens the system picker for any openable image once PermissionChecker grants access, then sends
 * the chosen Uri to ImageCropper for a square crop. The host activity must pass the
 * REQUEST_GALLERY result Intent to handleResult.
 */
package com.ixriza.sdk.portrait.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.PermissionChecker;
import com.ixriza.sdk.portrait.callback.BaseCallback;

public class GalleryPicker {

    private static GalleryPicker instance;
    /**
     * 0x11 (17) differs from the camera's 0x22, so onActivityResult can tell the two results
     * apart.
     */
    public static final int REQUEST_GALLERY = 0X11;

    private GalleryPicker() {
    }

    public static GalleryPicker getInstance() {
        if (instance == null) {
            instance = new GalleryPicker();
        }
        return instance;
    }

    public void openGallery(final Activity activity, final BaseCallback callback) {
        PermissionChecker.requestPermissions(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_GALLERY);
            }

            @Override
            public void onDenied(String permission) {
                // Any denied permission, whatever it is, is reported as a storage error.
                if (callback != null) {
                    callback.onError(IxriZaAvatar.ERROR_CODE_LACK_STORAGE_PERMISSION);
                }
            }
        });
    }

    public void handleResult(Activity activity, Intent intent, BaseCallback callback) {
        Uri imageUri = intent.getData();
        if (imageUri == null) {
            if (callback != null) {
                callback.onError(IxriZaAvatar.ERROR_CODE_REQUEST_FAILED);
            }
            return;
        }
        // Nothing is returned here; the crop result goes back to the activity under UCrop's own
        // request code.
        ImageCropper.getInstance().cropImage(activity, imageUri);
    }
}
