/*
 * Stand-in for the Google Mobile Ads SDK (see AdError): what a full-screen ad reports while it shows.
 */
package com.google.android.gms.ads;

/**
 * This callback lacks the Google Mobile Ads SDK's onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
