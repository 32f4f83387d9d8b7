/*
 * Starts a UCrop session that crops a picked or captured image to a compressed square. cropImage
 * picks its destination by Android version: a MediaStore row from Q on, or a timestamped file in
 * PortraitConfig.CROP_DIR below Q. UCrop then delivers its result to the given activity.
 * insertImageUri also supplies CameraCapture's output Uri.
 */
package com.ixriza.sdk.portrait.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixriza.sdk.portrait.PortraitConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImageCropper {

    private static ImageCropper instance;
    /**
     * Set once at construction: true from Android Q (API 29).
     */
    private boolean mScopedStorage;

    private ImageCropper() {

        mScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static ImageCropper getInstance() {

        if (null == instance) {
            instance = new ImageCropper();
        }
        return instance;
    }

    public void cropImage(Activity activity, Uri sourceUri) {

        if (null == sourceUri) {
            // A null source starts nothing and reports nothing.
            return;
        }
        Uri destUri;
        if (mScopedStorage) {
            //分区存储下裁切结果写入媒体库插入的Uri
            destUri = insertImageUri(activity);
        } else {
            destUri = Uri.fromFile(createCropFile(PortraitConfig.CROP_DIR));
        }
        UCrop.Options options = new UCrop.Options();
        //显示裁剪框
        options.setShowCropFrame(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        options.setHideBottomControls(true);
        // Together with the 1:1 ratio, this caps both sides: a size of 300 yields at most a
        // 300x300 image.
        int size = PortraitConfig.getAvatarSize();
        UCrop.of(sourceUri, destUri).withOptions(options).withAspectRatio(1, 1)
                .withMaxResultSize(size, size).start(activity);
    }


    private File createCropFile(String dir) {
        File file = new File(dir);
        file.mkdirs();
        // dir must end with a separator, because the timestamp is appended to it directly.
        return new File(dir + System.currentTimeMillis() + ".png");
    }

    public Uri insertImageUri(Activity activity) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Empty ContentValues create a blank media row that receives the image. External
            // storage is used when it is mounted, internal storage otherwise.
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }
}
