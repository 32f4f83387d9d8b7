/*
 * Retrofit interface for fetching a real-time voice token: the caller supplies the whole request
 * body, and the reply arrives as an SdkHttpResult observable.
 */
package com.ixriza.sdk.voice.rtvoice.agora;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The voice token request on the sdkCommon host; rspData is {"token": "..."}.
 */
public interface AgoraRTVoiceApiService {

    @POST("sdk/voice/token")
    Observable<SdkHttpResult> getToken(@Body RequestBody body);
}
