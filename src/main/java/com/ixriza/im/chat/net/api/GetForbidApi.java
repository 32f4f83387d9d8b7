/*
 * Works like GetConfigApi, but signs the map with the caller's Context, and the success value is
 * the integer status field of the envelope's data read as a JSONObject. optInt gives 0 when status
 * is missing or not convertible to a number, which reads as free to speak. Transport and HTTP
 * errors pass through, and a null or unsuccessful envelope becomes onServerFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;

import org.json.JSONObject;

/**
 * Fetches the user's ban status (POST API_GET_FORBID): 0 free to speak, else banned.
 */
public class GetForbidApi {

    public static void getForbid(Context context, final Callback<Integer> callback) {
        OKHttpHelper.post(ApiConstants.API_GET_FORBID, RequestMapFactory.genMap(context, null),
                new Callback<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult httpResult) {
                        if (httpResult != null && httpResult.isSuccess()) {
                            callback.onSuccess(httpResult.convert(JSONObject.class).optInt("status"));
                        } else {
                            callback.onServerFailure(httpResult == null ? null : httpResult.getRtnCode(),
                                    httpResult == null ? null : httpResult.getRtnMsg());
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        callback.onFailure(code, message);
                    }

                    @Override
                    public void onServerFailure(String code, String message) {
                        callback.onServerFailure(code, message);
                    }
                });
    }
}
