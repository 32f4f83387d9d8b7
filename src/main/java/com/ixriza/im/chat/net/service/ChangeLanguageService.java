/*
 * A Retrofit interface that returns an RxJava Observable, so the POST runs only when something
 * subscribes, and it then emits the server's HttpResult.
 */
package com.ixriza.im.chat.net.service;

import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.result.HttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Switches the user's language on the IM server to the game's (the request's lang field).
 */
public interface ChangeLanguageService {
    @POST(ApiConstants.API_CHANGE_LANGUAGE)
    Observable<HttpResult> changeLanguage(@Body RequestBody body);
}
