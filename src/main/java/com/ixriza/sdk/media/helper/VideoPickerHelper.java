/*
 * Asks for storage permission, then launches an ACTION_GET_CONTENT chooser for videos. A denial is
 * reported as the storage error. Unlike the picture picker, it keeps no pending flag:
 * onGalleryResult just forwards the intent's Uri to the callback, and any checks on the video
 * happen before it is called.
 */
package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

/**
 * Opens the system gallery for a video; the gallery answers MediaManager.onMediaResult with
 * REQUEST_CODE_CHOOSE_VIDEO, which checks the video before handing it back here.
 */
public class VideoPickerHelper {
    private static final VideoPickerHelper INSTANCE = new VideoPickerHelper();

    public static VideoPickerHelper getInstance() {
        return INSTANCE;
    }

    public void startSystemVideo(final Activity activity, final OnVideoCompressCallback callback) {
        PermissionChecker.checkStoragePermission(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("video/*"), MediaConstants.REQUEST_CODE_CHOOSE_VIDEO);
            }

            @Override
            public void onDenied(String permission) {
                callback.onError(MediaConstants.ERROR_CODE_LACK_STORAGE_PERMISSION);
            }
        });
    }

    /**
     * Hands a checked video back to the callback.
     */
    public void onGalleryResult(Activity activity, Intent data, OnVideoCompressCallback callback) {
        // A null callback drops the result silently. data is read without a null check, so callers
        // must pass an intent that is not null.
        if (callback != null) {
            callback.onVideoSelected(data.getData());
        }
    }
}
