/*
 * Values match the config's environment field by name; RELEASE covers a missing one.
 */
package com.ixriza.sdk.core.http;

/**
 * The server environment whose URL table SdkHttpUrlManager uses.
 */
public enum OneMTSDKHttpEnvironment {
    DEV,
    DEBUG,
    BETA,
    RELEASE
}
