/*
 * Constants describing this library's build: package name, build type, flavor and version fields.
 */
package com.ixriza.sdk.user.facebook;

public final class FacebookBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.ixriza.sdk.user.facebook";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk.user.facebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.10.702";
}
