package com.ixriza.sdk.voice.rtvoice.base;

/**
 * The information of the SDK.
 */
public final class SdkInfo {

    /**
     * These are compile-time constants, so code that reads them has the values inlined and must be
     * rebuilt to see a change.
     */
    public static final boolean DEBUG = false;

    /**
     * The package name of this project.
     */
    public static final String PACKAGE_NAME = "com.ixriza.sdk.voice.rtvoice.base";
    /**
     * The deprecated package name of this project.
     */
    @Deprecated
    public static final String DEPRECATED_PACKAGE_NAME = "com.ixriza.sdk.voice.rtvoice.base";

    /**
     * The type of the build.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * The type of the flavor.
     */
    public static final String FLAVOR = "";

    /**
     * -1 means no numeric version is set; VERSION_NAME carries the version.
     */
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "1.6.701";
}
