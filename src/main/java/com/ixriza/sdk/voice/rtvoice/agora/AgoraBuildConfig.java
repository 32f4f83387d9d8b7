/*
 * Fixed build constants for this voice library: the debug flag, package and application id, build
 * type, empty flavor, and version code and name.
 */
package com.ixriza.sdk.voice.rtvoice.agora;

public final class AgoraBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.voice.rtvoice.agora";
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk.voice.rtvoice.agora";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.6.701";
}
