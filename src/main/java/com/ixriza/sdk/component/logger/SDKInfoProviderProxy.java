/*
 * Supplies the SDK-level strings of a report body, one per getter; it holds no state of its own.
 */
package com.ixriza.sdk.component.logger;

/**
 * What the logger's report bodies take from the SDK; set as IxriZaLogger.providerProxy at start.
 */
public interface SDKInfoProviderProxy {
    String getAppLang();

    String getAppInfoChannel();

    String getAppId();

    String getAdId();

    String getLtDeviceId();

    String getSdkVersion();
}
