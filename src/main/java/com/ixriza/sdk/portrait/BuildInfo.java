/*
 * Compile-time build constants for the portrait module: release build type, no flavor, its
 * application id and version name, and debugging turned off.
 */
package com.ixriza.sdk.portrait;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriza.sdk.portrait";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.ixriza.sdk.portrait";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.3.600";
}
