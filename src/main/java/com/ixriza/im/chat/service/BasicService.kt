/*
 * Four network calls (sending a report, fetching one page of channels, fetching all channel groups
 * and switching channel) share one pattern. Each builds a request lambda and runs it once through
 * HttpResultHandler in IMScope. If the error qualifies, it makes one retry decision through
 * DefaultRetryPolicy, then routes the final result to the caller's callback. Exceptions that
 * escape the coroutine go to a CoroutineExceptionHandler, which reports the message, or "",
 * through onFailure. init is empty, so the methods need no setup call first.
 */
package com.ixriza.im.chat.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.cache.ServerTimeManager
import com.ixriza.im.chat.data.BasicHttpServiceRepository
import com.ixriza.im.chat.net.DefaultRetryPolicy
import com.ixriza.im.chat.net.HttpResult
import com.ixriza.im.chat.net.HttpResultHandler
import com.ixriza.im.chat.net.IRetryPolicy
import com.ixriza.im.chat.repository.ImAccountRepository
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.entry.IMBasicCallback
import com.ixriza.im.entry.IMLanguageChannelCallback
import com.ixriza.im.util.CommonUtil
import com.ixriza.im.util.IMScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class BasicService : IProvider {

    override fun init(context: Context) {

    }

    internal fun report(target: String, conversationType: Int, messageId: Long, imBasicCallback: IMBasicCallback?) {
        // The lambda is only defined here and runs when the handler executes it inside the
        // coroutine. The synchronous group or user lookup therefore happens there, and a throw
        // from it reaches errorHandler. bizType comes from the group's extra for group chats and
        // from the user's gameExtra.bizType otherwise. It is "" whenever the lookup or field is
        // null, for example for a group with no stored info.
        val request = {
            val params = mutableMapOf<String, Any>()
            val packageName = CommonUtil.application.packageName
            params["messageId"] = messageId
            params["packageName"] = packageName
            var bizType: String = ""
            if (conversationType == Conversation.ConversationType.Group.value) {
                //是群聊, 查群聊获取bizType
                bizType = ImRepository.getGroupInfoSync(target)?.extra ?: ""
                params["bizType"] = bizType
            } else {
                //是单聊, 查出对方的bizType
                bizType = ImAccountRepository.getUserInfoSync(target)?.gameExtra?.bizType ?: ""
                params["bizType"] = bizType
            }
            params["targetId"] = target
            BasicHttpServiceRepository.report(params)
        }
        // Each call creates its own policy instance, and it is consulted at most once, after the
        // first attempt.
        val policy: IRetryPolicy = DefaultRetryPolicy()
        // Exceptions thrown inside the coroutine, including the lookups in the request lambda,
        // end up here; a null message is passed on as "".
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            imBasicCallback?.onFailure(throwable.message ?: "")
        }
        IMScope.launch(errorHandler) {
            val handler = HttpResultHandler(request)
            val result = handler.execute().let {
                // Only an Error whose exception the policy accepts is handed to doRetry, and
                // doRetry's result replaces the first one. A Success, or an error the policy
                // rejects, passes through unchanged. How many attempts doRetry makes is up to the
                // policy.
                if (it is HttpResult.Error && policy.shouldRetry(it.exception)) policy.doRetry(handler) else it
            }
            when (result) {
                is HttpResult.Error -> {
                    // errorMsg is forwarded as is. Unlike the exception path, no "" fallback is
                    // applied here.
                    imBasicCallback?.onFailure(result.errorMsg)
                }
                is HttpResult.Success -> {
                    //设置最后一次上报时间
                    ServerTimeManager.getInstance().setLastReportTime(System.currentTimeMillis())
                    imBasicCallback?.onSuccess()
                }
            }
        }
    }

    /**
     * 请求分页频道
     * @param pageIndex 页标
     */
    fun fetchLanguageChannels(pageIndex: Int, callback: IMLanguageChannelCallback) {
        // pageIndex goes to the repository unchanged, with no range check here.
        val request = { BasicHttpServiceRepository.getChannelList(pageIndex) }
        val policy: IRetryPolicy = DefaultRetryPolicy()
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            callback.onFailure(throwable.message ?: "")
        }
        IMScope.launch(errorHandler) {
            val handler = HttpResultHandler(request)
            val result = handler.execute().let {
                if (it is HttpResult.Error && policy.shouldRetry(it.exception)) policy.doRetry(handler) else it
            }
            when (result) {
                is HttpResult.Error -> {
                    callback.onFailure(result.errorMsg)
                }
                is HttpResult.Success -> {
                    // A successful response with a null body is delivered as "{}", an empty JSON
                    // object. Callers therefore always get a non-null string on success.
                    callback.onSuccess(result.data ?: "{}")
                }
            }
        }
    }

    /**
     * 请求不分页频道列表
     */
    fun fetchLanguageChannelGroups(callback: IMLanguageChannelCallback) {
        // This call takes no paging argument; otherwise its flow matches fetchLanguageChannels
        // step for step.
        val request = { BasicHttpServiceRepository.getChannel() }
        val policy: IRetryPolicy = DefaultRetryPolicy()
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            callback.onFailure(throwable.message ?: "")
        }
        IMScope.launch(errorHandler) {
            val handler = HttpResultHandler(request)
            val result = handler.execute().let {
                if (it is HttpResult.Error && policy.shouldRetry(it.exception)) policy.doRetry(handler) else it
            }
            when (result) {
                is HttpResult.Error -> {
                    callback.onFailure(result.errorMsg)
                }
                is HttpResult.Success -> {
                    callback.onSuccess(result.data ?: "{}")
                }
            }
        }
    }

    /**
     * 请求切换语言频道
     * @param channel 频道code
     */
    fun changeLanguageChannel(channel: String, callback: IMLanguageChannelCallback) {
        // The channel code is passed to the repository unchanged, with no check here for an empty
        // code.
        val request = { BasicHttpServiceRepository.changeChannel(channel) }
        val policy: IRetryPolicy = DefaultRetryPolicy()
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            callback.onFailure(throwable.message ?: "")
        }
        IMScope.launch(errorHandler) {
            val handler = HttpResultHandler(request)
            val result = handler.execute().let {
                if (it is HttpResult.Error && policy.shouldRetry(it.exception)) policy.doRetry(handler) else it
            }
            when (result) {
                is HttpResult.Error -> {
                    callback.onFailure(result.errorMsg)
                }
                is HttpResult.Success -> {
                    // As with the fetch calls, a null body on success becomes "{}". This method
                    // does no local bookkeeping after a switch, unlike report's timestamp.
                    callback.onSuccess(result.data ?: "{}")
                }
            }
        }
    }
}
