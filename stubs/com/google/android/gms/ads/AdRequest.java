/*
 * Stand-in for the Google Mobile Ads SDK (see AdError): an ad request (the stand-in needs no targeting).
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
