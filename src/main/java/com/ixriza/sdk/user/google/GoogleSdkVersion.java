/*
 * Copies GoogleSdkBuildConfig's version name into a package-visible constant.
 */
package com.ixriza.sdk.user.google;

/**
 * The Google module's version, named in its error reports.
 */
final class GoogleSdkVersion {
    static final String VERSION = GoogleSdkBuildConfig.VERSION_NAME;
}
