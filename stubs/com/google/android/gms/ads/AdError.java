/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served by the
 * registries reached here, and an ad service this machine cannot reach): an error of the ad network.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This gives plain text, while the Google Mobile Ads SDK's AdError.toString gives the error as
     * JSON.
     */
    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
