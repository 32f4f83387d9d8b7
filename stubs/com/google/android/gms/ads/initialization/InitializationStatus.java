/*
 * Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.AdError): the adapters'
 * states after initialisation, by adapter class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
