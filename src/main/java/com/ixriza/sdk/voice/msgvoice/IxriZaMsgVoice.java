/*
 * Uploads a recorded voice file as a multipart POST through IxriZaHttp, to the base URL
 * SdkHttpUrlManager gives for VOICE, and hands the outcome to an OnUploadListener. The request is
 * built inside the supplier passed to execute, so the file is opened and the Retrofit service
 * created only when IxriZaHttp runs it. SdkHttpResultObserver then routes the reply's data string
 * or the failure to the two overrides below.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.io.File;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import org.json.JSONObject;

/**
 * Voice messages: uploads a recorded file to the voice file server, which answers where it is
 * served.
 */
public class IxriZaMsgVoice {

    interface UploadApi {
        @Multipart
        @POST("voice/upload")
        Observable<SdkHttpResult> upload(@Part MultipartBody.Part file);
    }

    /**
     * Sends the file at localPath as the part "file"; the listener gets true and the file's URL,
     * or false and the failure's message, on the main thread.
     */
    public static void upload(final String localPath, final MsgVoiceCallback.OnUploadListener listener) {
        IxriZaHttp.execute(() -> {
            File file = new File(localPath);
            // The part carries the file's own name and is typed audio/amr whatever the file holds.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("audio/amr"), file));
            return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.VOICE), UploadApi.class)
                    .upload(part);
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) throws Exception {
                String url = new JSONObject(data).optString("url");
                // A reply without a url, or with an empty one, counts as a failure with a null
                // message; optString gives an empty string for a missing key.
                listener.onResult(!TextUtils.isEmpty(url), null, TextUtils.isEmpty(url) ? null : url);
            }

            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                // String.valueOf turns a null message into the text "null", so the listener never
                // gets a null message on failure.
                listener.onResult(false, String.valueOf(e.getMessage()), null);
            }
        });
    }
}
