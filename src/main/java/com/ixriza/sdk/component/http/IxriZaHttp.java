package com.ixriza.sdk.component.http;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The SDK's HTTP client. Interceptors are added through config() at start; the OkHttp client is
 * built with them on the first request.
 */
public class IxriZaHttp {
    private static volatile IxriZaHttp instance;

    private final HttpConfig config = new HttpConfig();
    private OkHttpClient okHttpClient;

    private IxriZaHttp() {
    }

    public static void init(Application application) {
        getInstance();
    }

    public static IxriZaHttp getInstance() {
        if (instance == null) {
            synchronized (IxriZaHttp.class) {
                if (instance == null) {
                    instance = new IxriZaHttp();
                }
            }
        }
        return instance;
    }

    public HttpConfig config() {
        return config;
    }

    synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : config.interceptors) {
                builder.addInterceptor(interceptor);
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    public static class HttpConfig {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public HttpConfig addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }
    }
}
