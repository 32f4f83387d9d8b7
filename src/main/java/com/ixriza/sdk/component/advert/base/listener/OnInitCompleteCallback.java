/*
 * Called with the outcome of IxriZaAdvert.init once the Mobile Ads SDK reports its adapters'
 * states.
 */
package com.ixriza.sdk.component.advert.base.listener;

import java.util.Map;

public interface OnInitCompleteCallback {
    /**
     * @param isSuccess  whether every ad network of the mediation info is ready
     * @param initStatus each ad network's state by its name: 1 ready, 0 not ready
     */
    void onInitComplete(boolean isSuccess, Map<String, Integer> initStatus);
}
