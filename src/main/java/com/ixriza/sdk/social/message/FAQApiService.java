package com.ixriza.sdk.social.message;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The customer-service server (the "faq" host).
 */
public interface FAQApiService {

    /** reqdata {userId, playerId, serverId}; rspData {unreadCount}. */
    @POST("message/unread")
    Observable<SdkHttpResult> getUnreadCount(@Body RequestBody body);
}
