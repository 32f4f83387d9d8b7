/*
 * Retrofit declaration of the security password endpoints. Each method posts a prebuilt request
 * body and returns an RxJava Observable of the SDK's common result wrapper, whose data callers
 * parse themselves.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The user center's security password API.
 */
public interface SecurityPwdApiService {
    /**
     * The paths are relative, so they resolve against the base URL of the Retrofit instance that
     * creates this service. Each Observable sends its request only when subscribed.
     */
    @POST("safepass/getUserSafePassStatus")
    Observable<SdkHttpResult> getUserSafePassStatus(@Body RequestBody body);

    @POST("safepass/setUserSafePass")
    Observable<SdkHttpResult> setUserSafePass(@Body RequestBody body);

    @POST("safepass/closeBySafePass")
    Observable<SdkHttpResult> closeBySafePass(@Body RequestBody body);

    @POST("safepass/getEmailVc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

    @POST("safepass/getSafePassVc")
    Observable<SdkHttpResult> getSafePassVc(@Body RequestBody body);

    @POST("safepass/closeBySafePassVc")
    Observable<SdkHttpResult> closeBySafePassVc(@Body RequestBody body);

    @POST("safepass/closeByEmailVc")
    Observable<SdkHttpResult> closeByEmailVc(@Body RequestBody body);

    @POST("safepass/modifySafePassword")
    Observable<SdkHttpResult> modifySafePassword(@Body RequestBody body);

    @POST("safepass/resetSafePassword")
    Observable<SdkHttpResult> resetSafePassword(@Body RequestBody body);

    @POST("safepass/isNeedSpCheck")
    Observable<SdkHttpResult> isNeedSpCheck(@Body RequestBody body);

    @POST("safepass/checkSafePassword")
    Observable<SdkHttpResult> checkSafePassword(@Body RequestBody body);
}
