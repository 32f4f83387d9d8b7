/*
 * Parses a request sent by the H5 page into its method, callback id and params. It then serialises
 * the same object back with rspData added as the reply. The params map is always non-null after
 * parsing, so handlers can read it or replace it without null checks.
 */
package com.ixriza.sdk.social.web.model;

import com.google.gson.Gson;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One request of an H5 page, {"method", "callbackId", "params"}, and the answer it gets back: the
 * same object with rspData, so the page matches the answer to its request by callbackId.
 */
public class JsRequestDataWrapper {
    private String method;
    private String callbackId;
    private Map<String, Object> params;
    private Map<String, Object> rspData;

    /** The page's request; a request without params gets an empty map. */
    public static JsRequestDataWrapper fromJson(String json) {
        JsRequestDataWrapper wrapper = new Gson().fromJson(json, JsRequestDataWrapper.class);
        // Gson leaves a field missing from the JSON as null, so a request such as
        // {"method":"x","callbackId":"1"} would otherwise give handlers a null map.
        if (wrapper.params == null) {
            wrapper.params = new HashMap<>();
        }
        return wrapper;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setRspData(Map<String, Object> rspData) {
        this.rspData = rspData;
    }

    /** Fields left null are left out. */
    public String toJson() {
        return GsonUtil.toJsonStr(this);
    }
}
