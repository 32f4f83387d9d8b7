/*
 * A Retrofit interface in which each method posts the given body to one ApiConstants path and
 * returns a Call that yields the server's HttpResult. Nothing is sent until the caller executes or
 * enqueues that Call.
 */
package com.ixriza.im.chat.net.service;

import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.result.HttpResult;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The IM server's language channels and message reports; bodies made by SdkHttpUtil.createBody.
 */
public interface BasicHttpService {
    @POST(ApiConstants.API_CHANNEL_LIST)
    Call<HttpResult> getChannelList(@Body RequestBody body);

    @POST(ApiConstants.API_CHANNEL_GROUPS)
    Call<HttpResult> getChannel(@Body RequestBody body);

    @POST(ApiConstants.API_CHANNEL_CHANGE)
    Call<HttpResult> changeChannel(@Body RequestBody body);

    @POST(ApiConstants.API_REPORT)
    Call<HttpResult> report(@Body RequestBody body);
}
