/*
 * Sends HTTP requests on the IM coroutine scope through a shared, lazily built Retrofit client.
 * doHttpRequest runs each call through HttpResultHandler. It lets the retry policy decide whether
 * to repeat a failed call, then reports the final result to the success or failure callback.
 */
package com.ixriza.im.chat.net

import com.ixriza.im.chat.net.HttpResult.Error
import com.ixriza.im.chat.net.HttpResult.Success
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built on first use and shared, with 30-second connect, read and write timeouts.
 */
private val okHttpClient: OkHttpClient by lazy {
    val builder = OkHttpClient.Builder()
    builder.connectTimeout(30_000, TimeUnit.MILLISECONDS)
    builder.readTimeout(30_000, TimeUnit.MILLISECONDS)
    builder.writeTimeout(30_000, TimeUnit.MILLISECONDS)
    builder.addInterceptor(UserAgentInterceptor())
    builder.build()
}

val retrofit : Retrofit by lazy {
    createRetrofit()
}

/** Base Config.getHttpServer() (read when first used), Gson answers. */
fun createRetrofit(): Retrofit = Retrofit.Builder()
    .baseUrl(com.ixriza.im.chat.net.api.ApiConstants.getBaseUrl())
    .client(okHttpClient)
    .addConverterFactory(GsonConverterFactory.create())
    .build()

/**
 * The default policy is created for each call, so every request gets its own retry count.
 */
fun doHttpRequest(
    sucHandler: (String) -> Unit,
    failHandler: (String, Throwable?) -> Unit,
    request: () -> Response<HttpResult>,
    retryPolicy: IRetryPolicy = DefaultRetryPolicy(),
) {
    // Exceptions that escape the coroutine reach failHandler with their message, for example one
    // thrown by sucHandler.
    IMScope.launch(CoroutineExceptionHandler { _, throwable ->
        failHandler(throwable.message ?: "", throwable)
    }) {
        val handler = HttpResultHandler(request)
        val result = handler.execute().let {
            // The retry reuses the same handler, so the same request lambda runs again;
            // DefaultRetryPolicy waits one second first.
            if (it is Error && retryPolicy.shouldRetry(it.exception)) retryPolicy.doRetry(handler) else it
        }
        when (result) {
            is Error -> {
                failHandler(result.errorMsg, result.exception)
            }
            is Success -> {
                sucHandler(result.data ?: "{}")
            }
        }
    }
}
