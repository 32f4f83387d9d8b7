/*
 * Wraps OKHttpHelper.post with the app's signed request map and turns the generic HttpResult
 * callback into a typed one, still on OkHttp's thread. Transport and HTTP errors pass through
 * unchanged. An answer whose envelope is null or unsuccessful becomes onServerFailure with the
 * envelope's rtnCode and rtnMsg, or nulls when there is no envelope. Only a successful envelope is
 * converted to ConfigResult.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.util.CommonUtil;

/**
 * Fetches the IM config of the app (POST API_GET_CONFIG).
 */
public class GetConfigApi {

    public static void getConfig(final Callback<ConfigResult> callback) {
        OKHttpHelper.post(ApiConstants.API_GET_CONFIG, RequestMapFactory.genMap(CommonUtil.getApplication(), null),
                new Callback<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult httpResult) {
                        if (httpResult != null && httpResult.isSuccess()) {
                            callback.onSuccess(httpResult.convert(ConfigResult.class));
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
