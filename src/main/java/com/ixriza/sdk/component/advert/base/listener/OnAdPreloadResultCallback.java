/*
 * IxriZaAdvert always passes a one-element list, the result for the requested unit.
 */
package com.ixriza.sdk.component.advert.base.listener;

import com.ixriza.sdk.component.advert.base.model.AdPreloadResult;

import java.util.List;

public interface OnAdPreloadResultCallback {
    void onPreloadComplete(List<AdPreloadResult> result);
}
