/*
 * Gives the chat layer one place to read and change local conversation, message, unread, draft,
 * group and user data. Each call is forwarded to a ConnectionService looked up through
 * ServiceManager. Every method uses a null-safe call, so with no service, reads return null and
 * writes are dropped. The two exceptions are getUnreadCount, which falls back to a new
 * UnreadCount, and updateMessage, which reports false. The class holds no state beyond that lazily
 * resolved service.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.entry.IMMessage

class ImDbResource {
    /**
     * Resolved once, on first use. Kotlin's lazy also caches a null result, so if the service is
     * not registered at that moment, this instance never looks it up again.
     */
    private val connectionService: ConnectionService? by lazy {
        ServiceManager.getService(ConnectionService::class.java)
    }


    /**
     * A null result here can come from a missing service as well as from the service itself, and
     * callers cannot tell the two apart.
     */
    fun getRecentConversationList(types: List<Conversation.ConversationType>,
                                  lines: List<Int>): List<ConversationInfo>? {
        return connectionService?.getRecentConversationList(types, lines)
    }

    fun setConversationTop(conversation: Conversation, top: Boolean) {
        connectionService?.setConversationTop(conversation, top)
    }

    fun clearUnreadStatus(conversation: Conversation, isForce: Boolean) {
        connectionService?.clearUnreadStatus(conversation, isForce)
    }

    fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        connectionService?.removeConversation(conversation, clearMsg)
    }

    /**
     * Only the conversation's numeric type value and its target are passed, unpacked from the
     * Conversation, together with the caller's line and timestamp.
     */
    fun insertConversation(conversation: Conversation, line: Int, timestamp: Long) {
        connectionService?.insertConversationToConversationList(
            conversation.type.value,
            conversation.target,
            line,
            timestamp
        )
    }

    fun getConversationInfo(conversation: Conversation): ConversationInfo? {
        return connectionService?.getConversation(conversation)
    }

    /**
     * Takes the same arguments as getMessageListByUid; the two differ only in calling
     * getMessagesById instead of getMessagesByUid on the service.
     */
    fun getMessageListById(conversation: Conversation?,
                           fromIndex: Long,
                           before: Boolean,
                           count: Int,
                           withUser: String?
    ): List<Message>? {
        return connectionService?.getMessagesById(
            conversation,
            fromIndex,
            before,
            count,
            withUser
        )
    }

    fun getMessageListByUid(conversation: Conversation?,
                            fromIndex: Long,
                            before: Boolean,
                            count: Int,
                            withUser: String?
    ): List<Message>? {
        return connectionService?.getMessagesByUid(
            conversation,
            fromIndex,
            before,
            count,
            withUser
        )
    }

    fun insertMessage(message: Message, notifyUi: Boolean): Message? {
        return connectionService?.insertMessage(message, notifyUi)
    }

    fun updateMessageStatusSendFail(message: Message, notifyUi: Boolean) {
        connectionService?.updateMessageStatusSendFail(
            message,
            notifyUi
        )
    }

    /**
     * Never returns null. With no service, a freshly built UnreadCount carrying its default values
     * is returned.
     */
    fun getUnreadCount(conversation: Conversation): UnreadCount {
        return connectionService?.getUnreadCount(conversation) ?: UnreadCount()
    }

    fun updateAudioPlayStatus(messageId: Long) {
        connectionService?.updateAudioPlayStatus(messageId)
    }

    fun getGroupInfo(groupId: String, refresh: Boolean, callback: OnGroupInfoUpdateListener?): GroupInfo? {
        return connectionService?.getGroupInfo(groupId, refresh, callback)
    }

    fun getMessageById(messageId: Long): Message? {
        return connectionService?.getMessageById(messageId)
    }

    fun getMessageByUid(messageUid: Long): Message? {
        return connectionService?.getMessageByUid(messageUid)
    }

    /**
     * false covers both a missing service and a false answer from the service.
     */
    fun updateMessage(message: IMMessage): Boolean {
        return connectionService?.updateMessage(message) ?: false
    }

    /**
     * conversationType is a raw Int here rather than a Conversation, the same kind of value
     * insertConversation takes from conversation.type.value.
     */
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        connectionService?.saveDraft(target, conversationType, draft)
    }

    fun getUserInfo(userId: String, groupId: String, queryRemote: Boolean): UserInfo? {
        return connectionService?.getUserInfo(userId, groupId, queryRemote)
    }
}
