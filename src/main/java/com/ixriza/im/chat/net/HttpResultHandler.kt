/*
 * Runs one Retrofit call and folds its outcome into the sealed Success or Error result. execute
 * checks the HTTP status, then the body's success flag, then URL-decodes the response data as
 * UTF-8. Every failure, including a thrown exception, goes through dispatchError, which picks the
 * message. The request lambda is kept, so a retry policy can call execute again on the same
 * instance.
 */
package com.ixriza.im.chat.net

import android.text.TextUtils
import android.util.Log
import com.ixriza.chat.core.R
import com.ixriza.im.chat.net.HttpResult.Error
import com.ixriza.im.chat.net.HttpResult.Success
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.NetWorkUtil
import java.net.URLDecoder
import retrofit2.Response

open class HttpResultHandler(private val request: () -> Response<HttpResult>) {
    private val UTF8 = "UTF-8"
    fun execute(): com.ixriza.im.chat.net.HttpResult<String> {
        var httpResult: HttpResult? = null
        var responseBody: String? = null
        var ret = true
        try {
            val response = this.request()
            ret = response.isSuccessful
            // A non-2xx status gives an Error with no exception and an empty message.
            if (!ret) {
                return dispatchError(null)
            }
            httpResult = response.body()
            ret = httpResult?.isSuccess == true
            if (ret) {
                ret = try {
                    responseBody = response.body()!!.rspData.toString()
                    // Empty data becomes an empty string. Anything else is URL-decoded, so a
                    // decode failure lands in the catch below.
                    if (TextUtils.isEmpty(responseBody)) {
                        responseBody = ""
                    } else {
                        responseBody = URLDecoder.decode(responseBody, UTF8)
                    }
                    true
                } catch (e: Throwable) {
                    try {
                        val params = HashMap<String, String>()
                        params["where"] = "SdkHttpResultObserver|doOnNext"
                        params["what"] = httpResult.toString()
                        params["exception"] = Log.getStackTraceString(e)
                        IxriZaLogger.logInfo("serverApiParseError", params)
                    } catch (e1: Throwable) {
                        e1.printStackTrace()
                    }
                    return dispatchError(BusinessError("LocalError",
                        IxriZaCore.getGameActivity().getString(R.string.sdk_failed_to_retrieve_data_tooltip)))
                }
            } else {
                // The body is missing or not marked successful. It is logged, then reported with
                // the server code and message, using code -1 when there is no body.
                try {
                    val params = HashMap<String, String>()
                    params["where"] = "SdkHttpResultObserver|doOnNext"
                    params["what"] = httpResult.toString()
                    IxriZaLogger.logInfo("serverApiError", params)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return dispatchError(BusinessError(httpResult?.rtnCode ?: "-1", httpResult?.rtnMsg))
            }
        } catch (e: Throwable) {
            return dispatchError(e)
        }

        if (ret) {
            return Success(responseBody?:"")
        }
        return dispatchError(null)
    }

    private fun dispatchError(throwable: Throwable?): Error<String> {
        try {
            // A null throwable gives a bare Error, which DefaultRetryPolicy treats as retryable.
            if (throwable == null) {
                return Error()
            }
            var msg: String? = null
            // Network exceptions get the localized connection-error text. BusinessError goes to
            // handleServerErrorMsg, which by default returns its own message. Otherwise msg stays
            // null.
            when {
                NetWorkUtil.isNetworkException(throwable) -> {
                    msg = handleNetworkErrorMsg(throwable)
                }
                throwable is BusinessError -> {
                    msg = handleServerErrorMsg(throwable.rtnCode, throwable.message)
                }
            }

            // An empty chosen message falls back to the throwable's message, or to an empty
            // string. Example: BusinessError("500", null) gives errorMsg "".
            return if (TextUtils.isEmpty(msg)) {
                Error(throwable, throwable.message ?: "")
            } else {
                Error(throwable, msg!!)
            }
        } catch (e: Throwable) {
            IxriZaLogger.logError(e)
            return Error(e)
        }
    }

    protected open fun handleNetworkErrorMsg(throwable: Throwable): String {
        return IxriZaCore.getGameActivity().getString(R.string.sdk_internet_connection_error_tooltip)
    }

    protected open fun handleServerErrorMsg(rtnCode: String, rtnMessage: String?): String? {
        return rtnMessage
    }

    protected open fun handleShowServerErrorToast(rtnCode: String, rtnMessage: String?) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), rtnMessage)
    }

    /**
     * Carries the server return code with the message, so dispatchError can route server failures
     * to handleServerErrorMsg.
     */
    internal class BusinessError(var rtnCode: String, rtnMessage: String?) : Throwable(rtnMessage)
}
