/*
 * Constant build settings for this Google user module: debug off, release build type, empty flavor
 * and the library package name, with APPLICATION_ID kept as a deprecated alias of it.
 */
package com.ixriza.sdk.user.google;

public final class GoogleSdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.user.google";
  @Deprecated
  public static final String APPLICATION_ID = GoogleSdkBuildConfig.LIBRARY_PACKAGE_NAME;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.10.702";
}
