/*
 * Fixed build constants for this module: debugging off, a release build with no flavor, and the
 * package name under a current and a deprecated field.
 */
package com.ixriza.sdk.voice.msgvoice;

public final class MsgVoiceBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriza.sdk.voice.msgvoice";
  @Deprecated
  public static final String PACKAGE_NAME = "com.ixriza.sdk.voice.msgvoice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.6.701";
}
