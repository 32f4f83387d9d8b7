/*
 * Declares the user center's passport endpoints as Retrofit calls, each a POST of a caller-built
 * RequestBody to a path relative to the base URL the factory supplies. Every call answers with the
 * SDK's common SdkHttpResult wrapper inside an RxJava Observable, so the caller unpacks the result
 * itself. Through Retrofit's RxJava adapter nothing is sent until the Observable is subscribed,
 * and each new subscription sends the request again.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user center's passport API (email and mobile accounts, codes, sessions).
 */
public interface UserBaseApiService {
    @POST("passport/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    @POST("passport/register")
    Observable<SdkHttpResult> register(@Body RequestBody body);

    @POST("passport/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    @POST("passport/getMobileVc")
    Observable<SdkHttpResult> getMobileVc(@Body RequestBody body);

    @POST("passport/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

    @POST("passport/checkVerifycode")
    Observable<SdkHttpResult> checkVerifycode(@Body RequestBody body);

    @POST("passport/checkIdentifyId")
    Observable<SdkHttpResult> checkIdentifyId(@Body RequestBody body);

    @POST("passport/resetPassword")
    Observable<SdkHttpResult> resetPassword(@Body RequestBody body);

    @POST("passport/modifyPassword")
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody body);

    @POST("passport/emailBind")
    Observable<SdkHttpResult> emailBind(@Body RequestBody body);

    /**
     * The Java name verifySessionId maps to the path verifySession; the annotation's string is
     * what the server sees.
     */
    @POST("passport/verifySession")
    Observable<SdkHttpResult> verifySessionId(@Body RequestBody body);
}
