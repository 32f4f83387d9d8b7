package com.ixriza.im.chat.net

import com.ixriza.sdk.core.util.NetWorkUtil
import kotlinx.coroutines.delay

class DefaultRetryPolicy : IRetryPolicy {
    private val MAX_RETRY_COUNT = 1
    /**
     * Starts at one, so one policy instance retries at most once.
     */
    private var retryCount = MAX_RETRY_COUNT

    override fun shouldRetry(e: Throwable?): Boolean {
        // A null error, as from a non-2xx response, also qualifies.
        return (e == null || NetWorkUtil.isNetworkException(e)) && retryCount > 0
    }

    /** The outcome of the request sent again after a second, or an Error when no retry is left. */
    override suspend fun doRetry(request: HttpResultHandler): HttpResult<String> {
        if (retryCount > 0) {
            delay(1000)
            retryCount--
            return request.execute()
        }
        return HttpResult.Error()
    }
}
