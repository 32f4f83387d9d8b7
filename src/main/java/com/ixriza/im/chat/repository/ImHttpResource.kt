/*
 * Wraps the IM HTTP calls. doAuth and translate build a request map with RequestMapFactory and
 * post it synchronously through OKHttpHelper. getConfig and getServerTime hand off to their own
 * API objects. doAuth turns a failed response into a NetworkException, while translate turns every
 * failure into an empty array.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.NetworkException
import com.ixriza.im.chat.net.OKHttpHelper
import com.ixriza.im.chat.net.api.ApiConstants
import com.ixriza.im.chat.net.api.GetConfigApi
import com.ixriza.im.chat.net.api.GetServerTimeApi
import com.ixriza.im.chat.net.api.RequestMapFactory
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.util.CommonUtil
import org.json.JSONArray
import org.json.JSONObject

class ImHttpResource {

    @Throws(NetworkException::class)
    internal fun doAuth(): ImAuthResult {
        val body = RequestMapFactory.genMap(CommonUtil.application, null)
        val httpResult = OKHttpHelper.postSync(ApiConstants.API_IMAUTH, body, 2)
        if (httpResult.isSuccess) {
            return httpResult.convert(ImAuthResult::class.java)
        } else {
            // The server's code and message, plus the flag true, go into the exception, so callers
            // get these instead of an ImAuthResult.
            throw NetworkException(httpResult.rtnCode, httpResult.rtnMsg, true)
        }
    }

    internal fun getConfig(configResultCallback: Callback<ConfigResult>) {
        GetConfigApi.getConfig(configResultCallback)
    }

    internal fun translate(target: String?,
                           bizType: String?,
                           messageUids: List<String>?): JSONArray {
        val paramMap = HashMap<String, Any?>()
        // Null inputs become empty strings, so every key is always present. The id list is sent as
        // its toString text, such as [11, 12] for a standard list, not as a JSON array.
        paramMap["messageIds"] = messageUids?.toString() ?: ""
        paramMap["bizType"] = bizType ?: ""
        paramMap["targetId"] = target ?: ""
        val body = RequestMapFactory.genMap(CommonUtil.application,
            paramMap)
        val httpResult: HttpResult =
            OKHttpHelper.postSync(ApiConstants.API_TRANSLATE, body, 0)
        // A failed response, a body that fails to convert and a body without messageList all yield
        // an empty array, so callers cannot tell an error from an empty result.
        return if (!httpResult.isSuccess) {
            JSONArray("[]")
        } else try {
            val json = httpResult.convert(JSONObject::class.java)
            json.getJSONArray("messageList")
        } catch (e: Exception) {
            JSONArray("[]")
        }
    }

    /**
     * Returns nothing; any result is handled inside GetServerTimeApi.
     */
    internal fun getServerTime() {
        GetServerTimeApi.getServerTimeApi(CommonUtil.application.applicationContext)
    }
}
