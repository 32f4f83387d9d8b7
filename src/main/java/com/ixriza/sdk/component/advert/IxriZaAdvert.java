/*
 * Keeps at most one loaded rewarded ad per ad unit and hands it out for showing. init copies the
 * mediation and configuration maps, applies the request configuration, then starts the Mobile Ads
 * SDK and reports each named network's adapter state. preloadWithInfo records the unit and loads
 * through preload, whose success stores the ad in readyAds. isReady wraps the stored ad without
 * removing it, and onShow, called by ADRewardedAd when it shows, drops it. startPreload reloads
 * every recorded unit with nothing ready, and the request configuration is rebuilt from the shared
 * fields whenever init or setTestDeviceIdentifiers runs.
 */
package com.ixriza.sdk.component.advert;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback;
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback;
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd;
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo;
import com.ixriza.sdk.component.advert.base.model.AdPreloadResult;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Rewarded ads through the Google Mobile Ads SDK and the mediation adapters it carries.
 * <ul>
 * <li>mediationInfo (init): each ad network by name, with its adapter's class name as value.</li>
 * <li>configuration (init): request settings, "maxAdContentRating" and
 * "tagForChildDirectedTreatment".</li>
 * </ul>
 * A loaded ad waits per ad unit until it is shown once.
 */
public class IxriZaAdvert {
    /**
     * Replaced as a whole by init and never changed in place; networkOf reads whichever map is
     * current, and volatile lets other threads see the new one.
     */
    private static volatile Map<String, Object> mediationInfo = new HashMap<>();
    /**
     * Read only by applyRequestConfiguration; keys other than the two named ones are ignored.
     */
    private static volatile Map<String, Object> configuration = new HashMap<>();
    /**
     * Guarded by its own lock, since setTestDeviceIdentifiers may replace its contents while
     * applyRequestConfiguration copies them.
     */
    private static final List<String> testDeviceIdentifiers = new ArrayList<>();
    /** Each ad unit's loaded ad, not yet shown. */
    private static final Map<String, RewardedAd> readyAds = new ConcurrentHashMap<>();
    /** Every ad unit a preload has asked for, for startPreload. */
    private static final Set<String> adUnits = new CopyOnWriteArraySet<>();

    public static void init(Map<String, Object> mediationInfo, Map<String, Object> configuration,
                            final OnInitCompleteCallback callback) {
        // Copies, so later changes to the caller's maps have no effect; the local is captured so
        // the completion callback checks this call's networks even if init runs again.
        final Map<String, Object> networks = new HashMap<>(mediationInfo);
        IxriZaAdvert.mediationInfo = networks;
        IxriZaAdvert.configuration = new HashMap<>(configuration);
        // Set before MobileAds.initialize, from the maps just stored.
        applyRequestConfiguration();
        MobileAds.initialize(IxriZaCore.getApplicationContext(), initializationStatus -> {
            Map<String, AdapterStatus> adapters = initializationStatus.getAdapterStatusMap();
            Map<String, Integer> status = new HashMap<>();
            boolean success = true;
            // Each network's adapter class name is the key into the SDK's adapter map, and a class
            // the SDK does not know counts as not ready. Example: {"NetA": "cls.A"} with cls.A
            // NOT_READY gives status {"NetA": 0} and success false; an empty mediation info gives
            // true with an empty map.
            for (Map.Entry<String, Object> network : networks.entrySet()) {
                AdapterStatus adapter = adapters.get(String.valueOf(network.getValue()));
                boolean ready = adapter != null && adapter.getInitializationState() == AdapterStatus.State.READY;
                status.put(network.getKey(), ready ? 1 : 0);
                success &= ready;
            }
            callback.onInitComplete(success, status);
        });
    }

    /**
     * Replaces the whole list, then rebuilds the request configuration so the new IDs apply while
     * the content rating and child-directed settings from init stay.
     */
    public static void setTestDeviceIdentifiers(List<String> identifiers) {
        synchronized (testDeviceIdentifiers) {
            testDeviceIdentifiers.clear();
            testDeviceIdentifiers.addAll(identifiers);
        }
        applyRequestConfiguration();
    }

    /** Loads an ad for the unit unless one is ready; the callback gets the unit's result. */
    public static void preloadWithInfo(AdPreloadInfo info, OnAdPreloadResultCallback callback) {
        String adUnitID = info.getAdUnitID();
        // Recorded before the check, so a unit whose load fails is still retried by startPreload.
        adUnits.add(adUnitID);
        // An ad already waiting is reported as success at once, with code 0 and an empty message,
        // and no second load starts.
        if (readyAds.containsKey(adUnitID)) {
            if (callback != null) {
                callback.onPreloadComplete(Collections.singletonList(new AdPreloadResult(adUnitID, true, 0, "")));
            }
            return;
        }
        preload(adUnitID, callback);
    }

    /** Loads again every ad unit preloaded before that has no ad ready. */
    public static void startPreload() {
        // Runs without callbacks, so failures here are only logged by preload; the copy-on-write
        // set lets units be added while this loop runs.
        for (String adUnitID : adUnits) {
            if (!readyAds.containsKey(adUnitID)) {
                preload(adUnitID, null);
            }
        }
    }

    public static ADRewardedAd isReady(String adUnitID, String placementID) {
        // Passes a null uuid, which then goes into the show's verification data as null.
        return isReady(adUnitID, placementID, null);
    }

    /** The unit's loaded ad for this placement and show, or null when none is ready. */
    public static ADRewardedAd isReady(String adUnitID, String placementID, String uuid) {
        // The null check is needed because ConcurrentHashMap throws on a null key. The ad stays in
        // readyAds, so two calls return two wrappers of the same ad until one shows.
        RewardedAd rewardedAd = adUnitID == null ? null : readyAds.get(adUnitID);
        if (rewardedAd == null) {
            return null;
        }
        return new ADRewardedAd(rewardedAd, placementID, uuid,
                networkOf(rewardedAd.getResponseInfo().getMediationAdapterClassName()));
    }

    /** An ad shows once: it is no longer ready for its unit. */
    public static void onShow(ADRewardedAd ad, RewardedAd rewardedAd) {
        // The two-argument remove drops the entry only if it still holds this ad, so an ad loaded
        // for the unit after this one was handed out is kept.
        readyAds.remove(ad.getAdUnitID(), rewardedAd);
    }

    /**
     * Always starts a new load, even if an ad is ready; a success replaces the unit's stored ad.
     * The callback, if any, gets a one-element list either way.
     */
    public static void preload(final String adUnitID, final OnAdPreloadResultCallback callback) {
        RewardedAd.load(IxriZaCore.getApplicationContext(), adUnitID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        readyAds.put(adUnitID, rewardedAd);
                        if (callback != null) {
                            callback.onPreloadComplete(Collections.singletonList(
                                    new AdPreloadResult(adUnitID, true, 0, "")));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failure leaves readyAds as it was, so an older ad for the unit, if
                        // any, stays ready.
                        LogUtil.d("rewarded ad " + adUnitID + " failed to load: " + error.getMessage());
                        if (callback != null) {
                            callback.onPreloadComplete(Collections.singletonList(
                                    new AdPreloadResult(adUnitID, false, error.getCode(), error.getMessage())));
                        }
                    }
                });
    }

    /** The mediation info's name for the adapter, else the adapter's class name. */
    private static String networkOf(String adapterClassName) {
        // Linear search by value: {"NetA": "cls.A"} maps "cls.A" to "NetA", while "cls.B" comes
        // back unchanged as "cls.B".
        for (Map.Entry<String, Object> network : mediationInfo.entrySet()) {
            if (String.valueOf(network.getValue()).equals(adapterClassName)) {
                return network.getKey();
            }
        }
        return adapterClassName;
    }

    /**
     * Builds a fresh configuration every time, so each call replaces all earlier request settings.
     */
    private static void applyRequestConfiguration() {
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        synchronized (testDeviceIdentifiers) {
            builder.setTestDeviceIds(new ArrayList<>(testDeviceIdentifiers));
        }
        Object rating = configuration.get("maxAdContentRating");
        if (rating != null) {
            // Any non-null value is passed on as its string form.
            builder.setMaxAdContentRating(String.valueOf(rating));
        }
        Object childDirected = configuration.get("tagForChildDirectedTreatment");
        // Only a number is used: 1.0 from a JSON-parsed map becomes 1, while the string "1" is
        // ignored and the setting left unset.
        if (childDirected instanceof Number) {
            builder.setTagForChildDirectedTreatment(((Number) childDirected).intValue());
        }
        MobileAds.setRequestConfiguration(builder.build());
    }
}
