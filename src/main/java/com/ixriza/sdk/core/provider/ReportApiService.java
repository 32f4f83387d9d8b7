/*
 * Retrofit interface for both report endpoints. Each takes a prebuilt RequestBody and emits the
 * server's SdkHttpResult envelope. The paths are relative, so the host comes from the base URL the
 * service is built with.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The report servers: events on the data report host, topic events on the Kafka report host.
 */
public interface ReportApiService {

    @POST("report/data")
    Observable<SdkHttpResult> reportData(@Body RequestBody body);

    @POST("report/kafka")
    Observable<SdkHttpResult> reportKafka(@Body RequestBody body);
}
