/*
 * An IProvider facade over ImRepository for message history, sending, translation, drafts and
 * group or user lookup. Most calls forward their arguments unchanged. The suspend methods adapt
 * nullable inputs, replacing null strings with empty ones before they reach the repository, and
 * getMessageList reorders the result by server time.
 */
package com.ixriza.im.chat.service.messages

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback

class MessagesService : IProvider {
    suspend fun getMessageList(
        conversation: Conversation?,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<Message>? {
        // The repository result is re-sorted ascending by serverTime. sortedBy is stable, so
        // messages with equal server times keep their repository order, and a null result stays
        // null.
        return ImRepository.getMessageList(conversation, fromId, fromUid, before, count, withUser)
            ?.sortedBy { it.serverTime }
    }

    /**
     * Null strings are passed to the repository as empty ones; without a callback nothing is sent.
     */
    suspend fun sendTextMessage(
        conversationType: Int,
        target: String?,
        content: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback?
    ) {
        ImRepository.sendTextMessage(conversationType, target ?: "", content ?: "", extra ?: "", sendMessageCallback ?: return)
    }

    suspend fun sendAudioMessage(
        conversationType: Int,
        target: String?,
        localUrl: String?,
        duration: Int,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback?
    ) {
        // Same rule as sendTextMessage: a null target, path or extra becomes an empty string, and
        // a null callback returns before the repository is called.
        ImRepository.sendAudioMessage(
            conversationType,
            target ?: "",
            localUrl ?: "",
            duration,
            extra ?: "",
            sendMessageCallback ?: return
        )
    }

    /**
     * Unlike the text and audio senders, this takes non-null arguments and is not suspend, so the
     * caller must supply every value.
     */
    fun sendCustomMessage(
        conversationType: Int,
        target: String,
        content: String,
        pushContent: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendCustomMessage(
            conversationType,
            target,
            content,
            pushContent,
            extra,
            sendMessageCallback
        )
    }

    fun sendStickerMessage(
        conversationType: Int,
        target: String,
        localPath: String,
        remoteUrl: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        ImRepository.sendStickerMessage(
            conversationType,
            target,
            localPath,
            remoteUrl,
            extra,
            sendMessageCallback
        )
    }

    fun updateAudioPlayStatus(messageId: Long) {
        ImRepository.updateAudioPlayStatus(messageId)
    }

    /**
     * A null groupId is looked up as an empty string rather than rejected.
     */
    suspend fun getGroupInfo(groupId: String?) = ImRepository.getGroupInfoAsync(groupId ?: "")

    fun translate(
        conversation: IMConversation?,
        bizType: String?,
        messageUids: MutableList<String>?,
        callback: IMTranslationCallback
    ) {
        ImRepository.translate(conversation, bizType, messageUids, callback)
    }

    fun saveDraft(target: String, conversationType: Int, draft: String) {
        ImRepository.saveDraft(target, conversationType, draft)
    }

    suspend fun getUserInfo(userId: String?, groupId: String?): UserInfo? {
        // Both nulls become empty strings, and the user is looked up within the given group.
        return ImRepository.getUserInfoInGroup(userId ?: "", groupId ?: "")
    }

    /**
     * Nothing is set up when the provider is initialised.
     */
    override fun init(context: Context?) {
    }
}
