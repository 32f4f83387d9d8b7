/*
 * Forwards connecting, conversation sync, sending and remote history requests to the lazily
 * resolved ConnectionService, and does nothing when that service is absent. Only connectIM has
 * logic of its own. It compares the requested user with the one the service already holds, then
 * connects, switches accounts or leaves the link alone.
 */
package com.ixriza.im.chat.repository

import android.text.TextUtils
import android.util.Log
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.remote.GeneralCallback2
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.SendMessageCallback

class ImLongLinkResource {

    private val connectionService: ConnectionService? by lazy {
        ServiceManager.getService(ConnectionService::class.java)
    }

    fun connectIM(token: String, userId: String, serverId: String?) {
        // 避免重复connect
        val currentUserId = connectionService?.getUserId()
        // Examples: with no current user, or no service, which makes currentUserId null, it
        // connects. If the current user is "a" and "b" is requested, it disconnects and then
        // connects as "b". If both are "a", nothing happens, even when token or serverId changed.
        if (TextUtils.isEmpty(currentUserId)) {
            Log.e("OneMTIM", "开始连接")
            connectionService?.connect(userId, token, serverId)
        } else if (!TextUtils.equals(userId, currentUserId)) {
            Log.e("OneMTIM", "切换了账号")
            connectionService?.disconnect(true)
            connectionService?.connect(userId, token, serverId)
        } else {
            Log.e("OneMTIM", "相同的账号")
        }
    }

    /**
     * Syncing is done by requesting the group list from the service, which reports back through
     * callback2.
     */
    fun syncConversationList(callback2: GeneralCallback2) {
        connectionService?.requestGroupList(callback2)
    }

    /**
     * With no service, the message is not sent and callback is never called, so a caller waiting
     * on it gets no answer.
     */
    fun sendMessage(msg: Message, callback: SendMessageCallback?) {
        connectionService?.sendMessage(msg, callback)
    }

    fun sendAudioMessage(msg: Message, callback: SendMessageCallback?) {
        connectionService?.sendAudioMessage(msg, callback)
    }

    /**
     * beforeMessageId and count go to the service unchanged. As with sending, the callback is
     * never invoked when there is no service.
     */
    fun getRemoteMessages(conversation: Conversation?,
                          beforeMessageId: Long,
                          count: Int,
                          callback: GetRemoteMessageCallback?) {
        connectionService?.getRemoteMessages(conversation, beforeMessageId, count, callback)
    }
}
