/*
 * Builds a multipart upload of one media file together with the current player id and server id
 * from IxriZaCore. It returns the AvatarApi upload call as an ObservableSource for the caller to
 * subscribe to.
 */
package com.ixriza.sdk.portrait.http;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MediaUploader {

    public static ObservableSource<SdkHttpResult> uploadMedia(String fileName, byte[] fileBytes) {

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("requset", "");
        paramsMap.put("gameUserId", IxriZaCore.getGamePlayerId());
        paramsMap.put("serverId", IxriZaCore.getGameServerId());


        // The bytes go in a form part named "media", and fileName becomes that part's filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("media", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), fileBytes));

        return AvatarApi.getApi().uploadSubmit(SdkRequestBodyFactory.createRequestBody(paramsMap),
                part);
    }

}
