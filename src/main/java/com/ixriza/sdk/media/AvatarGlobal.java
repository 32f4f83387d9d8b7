/*
 * Holds the avatar module's storage paths under a fixed folder on external storage, and the crop
 * size.
 */
package com.ixriza.sdk.media;

import android.os.Environment;

import java.io.File;

public final class AvatarGlobal {

    /**
     * Evaluated once when the class loads; the directory constants below are built from it and
     * keep that path.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OneMTSDK" + File.separator;
    public static final String CROP_DIRECTORY_NAME = "crop";
    public static final String CAMERA_DIRECTORY_NAME = "camera";

    private static final int DEFAULT_CROP_SIZE = 300;
    /**
     * -1 means unset, so getCropSize returns 300; setCropSize stores any value, and the range
     * check lives in MediaManager.init.
     */
    private static int customCropSize = -1;

    public static String PNG_SUFFIX = ".png";
    public static String JPG_SUFFIX = ".jpg";

    public static void setCropSize(int cropSize)
    {
        customCropSize = cropSize;
    }

    public static int getCropSize()
    {
        return customCropSize == -1 ? DEFAULT_CROP_SIZE : customCropSize;
    }

    /**
     * 临时的裁剪输出文件路径
     */
    public static final String CROP_DIRECTORY = BASE_DIR + CROP_DIRECTORY_NAME + File.separator;

    /**
     * 拍摄照片所在文件路径
     */
    public static final String CAMERA_DIRECTORY = BASE_DIR + CAMERA_DIRECTORY_NAME + File.separator;

}
