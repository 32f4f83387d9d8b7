/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
