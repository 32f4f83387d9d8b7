/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError): a rewarded ad's reward.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
