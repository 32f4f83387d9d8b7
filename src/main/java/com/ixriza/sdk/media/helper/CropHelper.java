/*
 * Sets uCrop up for a square JPEG at quality 80 with its bottom controls hidden, and starts it
 * from the given activity. The destination is a new image Uri. If the source is the photo from the
 * latest capture, that pending Uri is cleared first, so the photo is not cropped twice.
 */
package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixriza.sdk.media.AvatarGlobal;
import com.ixriza.sdk.media.MediaParamsManager;
import com.ixriza.sdk.media.util.MediaUtils;
import com.yalantis.ucrop.UCrop;

/**
 * Opens the crop screen: a square of at most AvatarGlobal.getCropSize(), written as JPEG to a new
 * picture; the answer comes to MediaManager.onMediaResult as UCrop.REQUEST_CROP.
 */
public class CropHelper {
    private static final CropHelper INSTANCE = new CropHelper();

    public static CropHelper getInstance() {
        return INSTANCE;
    }

    public void cropPicture(Activity activity, Uri source) {
        // a photo is cropped once: a later camera answer of the avatar module finds none to crop
        if (source.equals(MediaParamsManager.getInstance().getUriSource())) {
            MediaParamsManager.getInstance().setUriSource(null);
        }
        UCrop.Options options = new UCrop.Options();
        options.setShowCropFrame(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        options.setHideBottomControls(true);
        int size = AvatarGlobal.getCropSize();
        // withMaxResultSize caps both sides: if getCropSize gave 512, a 2000×2000 selection would
        // come out at no more than 512×512.
        UCrop.of(source, MediaUtils.newImageUri(activity, AvatarGlobal.CROP_DIRECTORY)).withOptions(options)
                .withAspectRatio(1, 1).withMaxResultSize(size, size).start(activity);
    }
}
