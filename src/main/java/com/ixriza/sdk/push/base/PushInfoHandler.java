/*
 * Serializes a push's custom info to JSON and passes it to the callback that PushManager holds;
 * with no callback registered, the info is dropped.
 */
package com.ixriza.sdk.push.base;

import com.google.gson.Gson;
import com.ixriza.sdk.push.base.model.PushInfo;

/**
 * Hands a push's custom info to the game's callback, if it registered one.
 */
public class PushInfoHandler {

    public static void handleCustomInfo(PushInfo.CustomInfo customInfo) {
        PushCallback callback = PushManager.getInstance().getPushCallback();
        if (callback != null) {
            callback.onReceiveMessage(new Gson().toJson(customInfo));
        }
    }
}
