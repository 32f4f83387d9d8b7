/*
 * Sends chat channel and report requests through one shared Retrofit service. Each method builds a
 * parameter map, turns it into a request body with SdkHttpUtil.createBody and runs the call with
 * execute(). execute() blocks the calling thread until the response arrives. The raw Response is
 * returned unchecked, so callers must read its status and body themselves.
 */
package com.ixriza.im.chat.data

import com.ixriza.im.chat.net.api.SdkHttpUtil
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.im.chat.net.getRetrofit
import com.ixriza.im.chat.net.service.BasicHttpService

object BasicHttpServiceRepository {

    /**
     * Created once, on first access to the object, and shared by every request method.
     */
    private val service: BasicHttpService = getRetrofit().create(BasicHttpService::class.java)

    fun getChannelList(pageIndex: Int): retrofit2.Response<HttpResult> {
        val params = mapOf(
            "pageIndex" to pageIndex
        )
        return service.getChannelList(SdkHttpUtil.createBody(params)).execute()
    }

    fun getChannel(): retrofit2.Response<HttpResult> {
        // An empty map still produces a body, so getChannel posts the same kind of request as the
        // other methods.
        val params = mapOf<String, Any?>()
        return service.getChannel(SdkHttpUtil.createBody(params)).execute()
    }

    fun changeChannel(gid: String): retrofit2.Response<HttpResult> {
        val params = mapOf(
            "gid" to gid
        )
        return service.changeChannel(SdkHttpUtil.createBody(params)).execute()
    }


    fun report(requestMap: Map<String, Any?>): retrofit2.Response<HttpResult> {
        return service.report(SdkHttpUtil.createBody(requestMap)).execute()
    }

}
