/*
 * Holds one process-wide HTTP setup: a list of interceptors and the single OkHttp client built
 * from them. getApiService creates Retrofit services on that client with Gson conversion and
 * RxJava 2 call adaptation, and execute runs a generator's Observable off the caller's thread.
 * Interceptors added after the first getApiService call never reach the client, because it is
 * built only once.
 */
package com.ixriza.sdk.component.http;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's HTTP client. Interceptors are added through config() at start; the OkHttp client is
 * built with them on the first request.
 */
public class IxriZaHttp {
    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    private static volatile IxriZaHttp instance;

    private final HttpConfig config = new HttpConfig();
    private OkHttpClient okHttpClient;

    private IxriZaHttp() {
    }

    /**
     * Only creates the singleton; the application is not stored.
     */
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

    /**
     * A Retrofit service on baseUrl (which ends with "/") whose methods return Observables.
     */
    public static <T> T getApiService(String baseUrl, Class<T> service) {
        // Each call builds a new Retrofit instance, but all of them share the one OkHttp client
        // and its interceptors.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Builds and runs the request on an IO thread and delivers its result to the observer on the
     * main thread. An exception from the generator reaches the observer's onError.
     */
    public static <T> void execute(final IAsyncObservableGenerator<T> generator, Observer<T> observer) {
        // defer delays generateObservable until subscription, which subscribeOn moves to an IO
        // thread, so building the request stays off the caller's thread.
        Observable.defer(generator::generateObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /** As execute(generator, observer); the activity is the screen the request was made from. */
    public static <T> void execute(android.app.Activity activity, IAsyncObservableGenerator<T> generator, Observer<T> observer) {
        execute(generator, observer);
    }

    /**
     * Synchronized so two first requests on different threads build one client; interceptors run
     * in the order they were added.
     */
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
