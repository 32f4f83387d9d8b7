/*
 * Declares the push server's two POST calls and builds the body for device registration. getApi
 * looks up the push host's base URL on each call. The registration body is a map of user id,
 * device id, token and channel, turned into a request body by SdkRequestBodyFactory.
 */
package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The SDK's push server.
 */
public interface PushApi {

    /**
     * Registers a device token for a user; the body comes from createRegisterDeviceBody.
     */
    @POST("push/registerDevice")
    Observable<SdkHttpResult> registerDevice(@Body RequestBody body);

    /**
     * Reports that a push was opened.
     */
    @POST("push/messageOpen")
    Observable<SdkHttpResult> messageOpen(@Body RequestBody body);

    static PushApi getApi() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.PUSH), PushApi.class);
    }

    /**
     * Call it off the main thread: it waits for the sdid.
     */
    static RequestBody createRegisterDeviceBody(String userId, String token, String channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        // The device id is the SDK's sdid, so this line blocks until the identifier has one.
        params.put("deviceid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        params.put("devicetoken", token);
        params.put("channel", channel);
        return SdkRequestBodyFactory.createRequestBody(params);
    }
}
