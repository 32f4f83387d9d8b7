/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError): one adapter's state.
 */
package com.google.android.gms.ads.initialization;

/**
 * This interface lacks the Google Mobile Ads SDK's getDescription and getLatency.
 */
public interface AdapterStatus {
    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
