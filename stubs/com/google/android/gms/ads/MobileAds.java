/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served by the
 * registries reached here, and an ad service this machine cannot reach). It serves placeholder
 * rewarded ads (see rewarded.RewardedAd) through one adapter, which initialisation reports ready.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    /** The adapter the stand-in's placeholder ads come through. */
    public static final String PLACEHOLDER_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Reports on the main thread, as the real SDK does, which adapters are ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus ready = () -> AdapterStatus.State.READY;
        Map<String, AdapterStatus> adapters = Collections.singletonMap(PLACEHOLDER_ADAPTER, ready);
        System.out.println("ad network: initialized, adapters " + adapters.keySet());
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> adapters));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
