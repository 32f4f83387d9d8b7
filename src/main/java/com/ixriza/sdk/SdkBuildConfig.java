/*
 * Fixed build constants for the SDK library: debug off, release build type, no flavor, its package
 * name and version values.
 */
package com.ixriza.sdk;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk";
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.9.701";
}
