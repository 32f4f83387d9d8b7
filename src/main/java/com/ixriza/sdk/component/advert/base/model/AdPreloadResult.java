/*
 * Immutable; IxriZaAdvert fills it with code 0 and an empty message on success, and with the load
 * error's code and message on failure.
 */
package com.ixriza.sdk.component.advert.base.model;

/**
 * How a preload ended, as Unity receives it: the ad unit, whether an ad is ready, and the ad
 * network's error code and message when it is not.
 */
public class AdPreloadResult {
    private final String adUnitID;
    private final boolean success;
    private final int code;
    private final String message;

    public AdPreloadResult(String adUnitID, boolean success, int code, String message) {
        this.adUnitID = adUnitID;
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
