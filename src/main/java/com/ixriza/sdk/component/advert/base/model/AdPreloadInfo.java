/*
 * Carries the ad unit ID that IxriZaAdvert.preloadWithInfo records and loads.
 */
package com.ixriza.sdk.component.advert.base.model;

/**
 * The ad unit to preload a rewarded ad for.
 */
public class AdPreloadInfo {
    private final String adUnitID;

    public AdPreloadInfo(String adUnitID) {
        this.adUnitID = adUnitID;
    }

    public String getAdUnitID() {
        return adUnitID;
    }
}
