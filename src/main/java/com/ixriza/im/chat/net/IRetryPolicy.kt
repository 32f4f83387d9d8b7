package com.ixriza.im.chat.net

/**
 * Decides whether a failed request is sent again, and performs the resend.
 */
interface IRetryPolicy {
    fun shouldRetry(e: Throwable?) : Boolean
    suspend fun doRetry(request: HttpResultHandler): HttpResult<String>
}
