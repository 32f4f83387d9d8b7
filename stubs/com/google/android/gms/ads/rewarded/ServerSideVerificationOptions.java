/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError): the data a rewarded
 * ad hands to the game's reward verification.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Google's class also carries a user id, set with the Builder's setUserId; this stub keeps only
 * the custom data.
 */
public class ServerSideVerificationOptions {
    private final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String customData = "";

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
