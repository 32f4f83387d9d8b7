/*
 * Request outcome: Success holds data; Error holds optional exception and message.
 */
package com.ixriza.im.chat.net

sealed class HttpResult<out T> {

    class Success<out T>(val data: T) : HttpResult<T>()

    class Error<out T>(val exception: Throwable? = null, val errorMsg: String = "") :
        HttpResult<T>()

}
