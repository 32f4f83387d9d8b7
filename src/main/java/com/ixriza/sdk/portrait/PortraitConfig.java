/*
 * Holds the avatar module's shared settings: the configured avatar size with its default, plus the
 * file suffixes and the external-storage directories for crop and camera files.
 */
package com.ixriza.sdk.portrait;

import android.os.Environment;

import java.io.File;

/**
 * the config of Portrait module
 *
 */
public final class PortraitConfig {

    private static final int DEFAULT_AVATAR_SIZE = 300;
    /**
     * -1 marks the size as unset, so getAvatarSize returns 300; setting -1 again restores that
     * default.
     */
    private static int avatarSize = -1;

    public static void setAvatarSize(int avatarSize) {
        PortraitConfig.avatarSize = avatarSize;
    }

    public static int getAvatarSize() {
        return avatarSize == -1?DEFAULT_AVATAR_SIZE:avatarSize;
    }

    static String PNG_SUFFIX = ".png";
    static String JPG_SUFFIX = ".jpg";

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OneMTSDK" + File.separator;
    public static final String CROP_DIR_NAME = "crop";
    public static final String CROP_DIR = ROOT_DIR + CROP_DIR_NAME + File.separator;
    public static final String CAMERA_DIR_NAME = "camera";
    public static final String CAMERA_DIR = ROOT_DIR + CAMERA_DIR_NAME + File.separator;
}
