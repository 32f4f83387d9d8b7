/*
 * ADRewardedAd forwards the ad's full-screen events and its reward to these methods, always
 * passing its own wrapper.
 */
package com.ixriza.sdk.component.advert.base.listener;

import com.ixriza.sdk.component.advert.base.exception.AdvertError;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;

/**
 * A shown rewarded ad's events: did present, earned the reward, did dismiss; or failed to present.
 */
public interface OnShowRewardAdCallback {
    /**
     * Comes from the reward listener given to RewardedAd.show, separately from the present and
     * dismiss events.
     */
    void rewardedAdUserDidEarnReward(ADRewardedAd rewardedAd);

    /** The ad failed to present. */
    void rewardedAd(ADRewardedAd rewardedAd, AdvertError error);

    void rewardedAdDidPresent(ADRewardedAd rewardedAd);

    void rewardedAdDidDismiss(ADRewardedAd rewardedAd);
}
