/*
 * Declares the avatar server's four POST calls as a Retrofit interface, each returning an
 * Observable of the SDK's result wrapper. Callers take a service from getInstance or getApi and
 * subscribe to a call. The request runs when the Observable is subscribed, so the caller picks the
 * thread, for example with RxTransformer.
 */
package com.ixriza.sdk.portrait.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The avatar server's API, on the "avatar" host of SdkHttpUrlManager. Bodies are the signed
 * bodies of SdkRequestBodyFactory.
 */
public interface AvatarApi {

    /**
     * A service on the avatar host as it is now.
     */
    static AvatarApi getInstance() {
        // The base URL is looked up on every call, so a service made after the avatar host changes
        // uses the new host.
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.AVATAR), AvatarApi.class);
    }

    /**
     * Returns the same service as getInstance; both names lead to one lookup.
     */
    static AvatarApi getApi() {
        return getInstance();
    }

    /**
     * The signed parameters as the part "params" and the picture as the file part "media".
     */
    @Multipart
    @POST("avatar/upload")
    Observable<SdkHttpResult> uploadSubmit(@Part("params") RequestBody params, @Part MultipartBody.Part media);

    /**
     * The report, latest-info and frozen-time calls each take one JSON body, unlike the multipart
     * upload above.
     */
    @POST("avatar/report")
    Observable<SdkHttpResult> reportAvatar(@Body RequestBody body);

    @POST("avatar/latest")
    Observable<SdkHttpResult> getLatestAvatarInfo(@Body RequestBody body);

    @POST("avatar/frozenTime")
    Observable<SdkHttpResult> getFrozenTime(@Body RequestBody body);
}
