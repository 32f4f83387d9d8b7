/*
 * Carries an ad network's numeric error code along with its message; ADRewardedAd builds one when
 * an ad fails to show.
 */
package com.ixriza.sdk.component.advert.base.exception;

/**
 * Why an ad could not be shown: the ad network's error code and message.
 */
public class AdvertError extends Exception {
    private final int code;

    public AdvertError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
