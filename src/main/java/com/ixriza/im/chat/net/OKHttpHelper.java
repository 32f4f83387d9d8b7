/*
 * Both post paths build the same POST through call(), which joins the base URL with the path and
 * sends the body as UTF-8 JSON on one shared client with 15-second connect and read timeouts. post
 * reports through a Callback, and postSync blocks, retries only lost requests, and always returns
 * an HttpResult.
 */
package com.ixriza.im.chat.net;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a signed JSON body (RequestMapFactory.genMap) to a path of the IM server
 * (ApiConstants.getBaseUrl()) and reads the answer's envelope.
 */
public class OKHttpHelper {
    /** The code of a request that got no answer. */
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * Shared, so every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static Call call(String path, String jsonBody) {
        return CLIENT.newCall(new Request.Builder()
                .url(ApiConstants.getBaseUrl() + path)
                .post(RequestBody.create(JSON, jsonBody))
                .build());
    }

    /** Asynchronous; the callback runs on OkHttp's thread. */
    public static void post(String path, String jsonBody, final Callback<HttpResult> callback) {
        call(path, jsonBody).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(NETWORK_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response in try-with-resources frees the connection whether the
                // callback returns or throws.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.onServerFailure(String.valueOf(r.code()), r.message());
                        return;
                    }
                    // A 2xx with an empty body parses to null and reaches onSuccess as null, which
                    // is why GetConfigApi and GetForbidApi check for it.
                    callback.onSuccess(GSON.fromJson(r.body().string(), HttpResult.class));
                }
            }
        });
    }

    /**
     * Blocking, tried again up to retries more times while it gets no answer. Never null: a
     * request without an answer gives a result with the code NETWORK_ERROR.
     */
    public static HttpResult postSync(String path, String jsonBody, int retries) {
        String error = null;
        // With retries set to 2, the loop makes up to three attempts: 0, 1 and 2.
        for (int attempt = 0; attempt <= retries; attempt++) {
            try (Response response = call(path, jsonBody).execute()) {
                if (response.isSuccessful()) {
                    HttpResult result = GSON.fromJson(response.body().string(), HttpResult.class);
                    if (result != null) {
                        return result;
                    }
                }
                // An answered request is not retried: a non-2xx status, or a 2xx whose body parses
                // to null, returns at once with the HTTP code and message. A body Gson cannot
                // parse throws instead, is caught below and is retried like a lost request.
                return HttpResult.failure(String.valueOf(response.code()), response.message());
            } catch (IOException | RuntimeException e) {
                // Only the last attempt's error message reaches the NETWORK_ERROR result.
                error = e.getMessage();
            }
        }
        return HttpResult.failure(NETWORK_ERROR, error);
    }
}
