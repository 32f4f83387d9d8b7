/*
 * Asks for storage permission, and once it is granted, marks a pick as open and launches an
 * ACTION_GET_CONTENT chooser for images. onGalleryResult acts only while that mark is set, and it
 * clears the mark. It then passes the returned picture to CropHelper, or reports an error when the
 * answer holds no Uri.
 */
package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.BaseCallback;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;

/**
 * Opens the system gallery for a picture; the gallery answers MediaManager.onMediaResult with
 * REQUEST_CODE_CHOOSE_PICTURE and the picture goes to the crop screen.
 */
public class LocalPicPickerHelper {
    private static final LocalPicPickerHelper INSTANCE = new LocalPicPickerHelper();

    /**
     * A pick of this helper is open. The avatar module's gallery answers with the same request
     * code, and the game's activity hands every answer to both modules.
     */
    private volatile boolean picking;

    public static LocalPicPickerHelper getInstance() {
        return INSTANCE;
    }

    public void startSystemGallery(final Activity activity, final OnPictureSelectCallback callback) {
        PermissionChecker.checkStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                // Set before the launch, so the answer can be recognised as this helper's own. It
                // stays false when permission is denied.
                picking = true;
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("image/*"), MediaConstants.REQUEST_CODE_CHOOSE_PICTURE);
            }

            @Override
            public void onDenied(String permission) {
                callback.onError(MediaConstants.ERROR_CODE_LACK_STORAGE_PERMISSION);
            }
        });
    }

    /**
     * The gallery's answer: its picture goes to the crop screen; no picture is an error -1.
     */
    public void onGalleryResult(Activity activity, Intent data, BaseCallback callback) {
        // An answer this helper did not start comes from the avatar module and is left alone.
        if (!picking) {
            return;
        }
        // Cleared before any other step, so a second delivery of the same answer is ignored.
        picking = false;
        // A cancelled gallery may return a null intent. A null intent and an intent without a Uri
        // both end in the error.
        Uri picture = data == null ? null : data.getData();
        if (picture == null) {
            callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
            return;
        }
        CropHelper.getInstance().cropPicture(activity, picture);
    }
}
