/*
 * Wraps one RewardedAd together with the placement and show uuid it is shown for, and exposes its
 * unit, adapter class, network name and reward. show and showAndPreload share the private show,
 * which first takes the ad out of IxriZaAdvert's ready ads, attaches server-side verification data
 * and the full-screen event forwarding, and then shows it; showAndPreload also starts loading the
 * unit's next ad.
 */
package com.ixriza.sdk.component.advert.base.model;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.ixriza.sdk.component.advert.IxriZaAdvert;
import com.ixriza.sdk.component.advert.base.exception.AdvertError;
import com.ixriza.sdk.component.advert.base.listener.OnShowRewardAdCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded rewarded ad of one ad unit, ready to show once for a placement. It shows on the game
 * activity (IxriZaCore.getGameActivity()); call show on the main thread.
 */
public class ADRewardedAd {
    private static final String AD_FORM_REWARDED = "rewarded";

    private final RewardedAd rewardedAd;
    private final String placementID;
    private final String uuid;
    /**
     * The network name IxriZaAdvert.isReady resolves, which falls back to the adapter class name
     * when the mediation info names no network for it.
     */
    private final String adPlatform;

    public ADRewardedAd(RewardedAd rewardedAd, String placementID, String uuid, String adPlatform) {
        this.rewardedAd = rewardedAd;
        this.placementID = placementID;
        this.uuid = uuid;
        this.adPlatform = adPlatform;
    }

    public String getAdUnitID() {
        return rewardedAd.getAdUnitId();
    }

    public String getAdNetworkClassName() {
        return rewardedAd.getResponseInfo().getMediationAdapterClassName();
    }

    public String getAdForm() {
        return AD_FORM_REWARDED;
    }

    /** The ad network's name in the mediation info given to IxriZaAdvert.init. */
    public String getAdPlatform() {
        return adPlatform;
    }

    /** The reward's type. */
    public String getType() {
        return rewardedAd.getRewardItem().getType();
    }

    public int getAmount() {
        return rewardedAd.getRewardItem().getAmount();
    }

    public void show(Map<String, Object> ext, OnShowRewardAdCallback callback) {
        show(ext, callback, false);
    }

    /** Shows the ad and loads the unit's next one. */
    public void showAndPreload(Map<String, Object> ext, OnShowRewardAdCallback callback) {
        show(ext, callback, true);
    }

    private void show(Map<String, Object> ext, final OnShowRewardAdCallback callback, boolean preload) {
        // Done before showing, so a later isReady call for the unit no longer returns this ad.
        IxriZaAdvert.onShow(this, rewardedAd);
        // the placement, the show's uuid and the game's ext reach the reward's verification
        Map<String, Object> customData = new HashMap<>();
        customData.put("placementID", placementID);
        customData.put("uuid", uuid);
        customData.put("ext", ext);
        // Set on the ad before show so the data goes out with this showing.
        rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setCustomData(GsonUtil.toJsonStr(customData)).build());
        // Registered before show so the present, failed and dismissed events are not missed; each
        // passes this wrapper, not the raw ad, to the callback.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.rewardedAdDidPresent(ADRewardedAd.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.rewardedAd(ADRewardedAd.this, new AdvertError(adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.rewardedAdDidDismiss(ADRewardedAd.this);
            }
        });
        Activity activity = IxriZaCore.getGameActivity();
        // The reward arrives through this listener, separately from the full-screen events; the
        // reward item itself is not passed on, since getType and getAmount read it from the ad.
        rewardedAd.show(activity, rewardItem -> callback.rewardedAdUserDidEarnReward(ADRewardedAd.this));
        if (preload) {
            // Starts right after show returns, while this ad is on screen, with no callback;
            // IxriZaAdvert.preload stores the new ad under the same unit.
            IxriZaAdvert.preload(getAdUnitID(), null);
        }
    }
}
