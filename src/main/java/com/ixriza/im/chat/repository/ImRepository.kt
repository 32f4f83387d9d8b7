/*
 * ImRepository is the single entry point that connects the chat SDK's HTTP, long-link, database
 * and preference stores to the callers above it. Login runs through doAuth, which prefers a fresh
 * HTTP auth, falls back to the cached one, and then opens the long link on the returned line.
 * Conversation and message changes are written to the database first and then broadcast through
 * EventDispatcher, so listeners always re-read stored state. Message paging merges database pages
 * with remote history, and sends wrap the caller's callback so it runs on the main thread while
 * message events are dispatched from the sending thread.
 */
package com.ixriza.im.chat.repository

import android.text.TextUtils

import com.ixriza.im.chat.Config
import com.ixriza.im.chat.datareport.DataReportUtil
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.event.MessageEvent
import com.ixriza.im.chat.net.Callback
import com.ixriza.im.chat.net.NetworkException
import com.ixriza.im.chat.net.api.result.ConfigResult
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.message.CustomMessageContent
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.MessageContent
import com.ixriza.im.client.message.SoundMessageContent
import com.ixriza.im.client.message.StickerMessageContent
import com.ixriza.im.client.message.TextMessageContent
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.client.message.core.MessageStatus
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.GeneralCallback2
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.SdkInfoProvider
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A Kotlin object, so every caller shares these resource instances and the Config line they read.
 */
object ImRepository {
    /** The send error of a voice message whose file could not be uploaded. */
    const val AUDIO_UPLOAD_FAILED = -1002

    /**
     * Each resource is created once with the object and reused by every method below.
     */
    private val httpResource = ImHttpResource()
    private val longlinkResource = ImLongLinkResource()
    private val dbResource = ImDbResource()
    private val memoryResource = ImMemoryResource()
    private val spResource = ImSpResource()

    internal fun init() {

    }

    internal fun getServerTime() {
        httpResource.getServerTime()
    }

    internal fun getConfig(configResultCallback: Callback<ConfigResult>) {
        httpResource.getConfig(configResultCallback)
    }

    /**
     * The HTTP auth call can either throw NetworkException or return null. In both cases the
     * preference cache is tried next, so a previously saved login still opens the long link
     * without a network round trip.
     */
    internal fun doAuth(connectionListener: IMConnectionListener) {
        var authResult: ImAuthResult? = null
        var exception: NetworkException? = null
        try {
            authResult = httpResource.doAuth()
        } catch (e: NetworkException) {
            exception = e
        }
        // A failed auth is reported with uid "-1". A successful one is reported and then cached,
        // so the fallback below can use it on a later failure.
        if (authResult == null) {
            DataReportUtil.reportUserAuthentication(false, "-1")
            authResult = spResource.getAuthCache()
        } else {
            DataReportUtil.reportUserAuthentication(true, authResult.uid)
            spResource.saveAuth(authResult)
        }
        // Status -8 is raised only when neither HTTP nor the cache yields a result. The message is
        // null if HTTP returned null without throwing.
        if (authResult == null) {
            connectionListener.onConnectionStatusChanged(-8,
                exception?.message)
        } else {
            // The line is set before connecting, because later conversations and lookups are built
            // with Config.getLine().
            Config.setLine(authResult.line)
            longlinkResource.connectIM(authResult.token, authResult.uid, SdkInfoProvider.getServerId())
        }
    }

    internal fun getRecentConversationList(
        types: List<Conversation.ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo>? {

        return dbResource.getRecentConversationList(types, lines)
    }

    fun clearAuthCache() {
        spResource.clearAuthCache()
    }

    /**
     * 取得所有的群列表，但没有取得详情
     */
    fun syncConversationList() {
        // The server list arrives asynchronously and is reconciled in doSync on the callback's
        // thread. A failure only logs, so local conversations stay as they are.
        longlinkResource.syncConversationList(object : GeneralCallback2 {
            override fun onSuccess(result: List<GroupInfo>?) {
                // A null result becomes an empty list, so doSync then treats every local group
                // conversation as gone and removes it.
                val groupIds =
                    result?.map { it.target } ?: emptyList()
                IMLogUtil.xlogD("OneMTIM_groups:result=$groupIds")
                doSync(groupIds)
            }

            override fun onFail(errorCode: Int) {
                IMLogUtil.xlogD("OneMTIM_groups: faile $errorCode")
            }
        })
    }

    /**
     * Reconciles stored group conversations with the server's group ids. Example: server [A, B]
     * and local groups [B, C] give one insert for A and one removal for C, while B is left
     * untouched.
     */
    internal fun doSync(groupIds: List<String>) {
        IMLogUtil.xlogD("handleGroupList:$groupIds")


        val types = Config.types
        val lines = Config.lines
        /**
         * 从数据库中取出的当前conversationList
         */
        val localConversations = getRecentConversationList(types, lines)
        // Starts from every server id. Ids already present locally are struck out below, so only
        // the new ones remain to be inserted.
        val needAddGroupIds = groupIds.toMutableList()
        val needRemoveConversationInfoList =
            mutableListOf<ConversationInfo>()

        localConversations?.forEach { conversationInfo ->
            val conversationTarget = conversationInfo.conversation?.target
            // Only group conversations with a non-empty target take part. Single chats are never
            // added or removed here.
            if (conversationInfo.conversation?.isGroup == true && !TextUtils.isEmpty(
                    conversationTarget
                )
            ) {
                if (groupIds.contains(conversationTarget)) {
                    conversationTarget?.let { needAddGroupIds.remove(it) }
                } else {
                    needRemoveConversationInfoList.add(conversationInfo)
                }
            }
        }
        // Each new group is inserted with the current line and clock, pinned to the top, and then
        // re-read so the event carries the stored ConversationInfo.
        val needAddConversations = needAddGroupIds.map { groupId ->
            val line = Config.getLine()
            val time = System.currentTimeMillis()
            val conversation = Conversation(
                Conversation.ConversationType.Group,
                groupId,
                line
            )
            dbResource.insertConversation(conversation, line, time)
            dbResource.setConversationTop(conversation, true)
            dbResource.getConversationInfo(conversation)
        }

        // Both the added and the removed events are dispatched even when their lists are empty,
        // and the added event always goes out before any removal.
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.addedEvent(
                needAddConversations
            )
        )
        // Unread state is cleared before each conversation is removed, in the same order as
        // collected.
        needRemoveConversationInfoList.forEach { conversationInfo ->
            dbResource.clearUnreadStatus(conversationInfo.conversation, true)
            IMLogUtil.xlogD("OneMTIM removeConversation ${conversationInfo.conversation?.target}")
            dbResource.removeConversation(conversationInfo.conversation, true)

        }
        EventDispatcher.dispatchEvent(ConversationChangedEvent.removedEvent(
            needRemoveConversationInfoList
        ))
    }

    /**
     * Single chats use the database page and go to the network only when that page is empty.
     * Groups check whether the stored page is a gap-free uid run back from the anchor, and fetch
     * remotely whatever the run cannot cover.
     */
    suspend fun getMessageList(
        conversation: Conversation?,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?,
    ): List<Message>? {
        if (conversation?.type == Conversation.ConversationType.Single) {
            // A non-negative fromId selects the page by local id; otherwise it is selected by
            // server uid.
            val dbMessages = if (fromId >= 0L) {
                dbResource.getMessageListById(conversation, fromId, before, count, withUser)
            } else {
                dbResource.getMessageListByUid(conversation, fromUid, before, count, withUser)
            }
            return if (dbMessages.isNullOrEmpty()) {
                getRemoteMessages(conversation, fromUid, count)
            } else {
                dbMessages
            }
        } else {
            // Group paging needs an anchor message. If the anchor is not stored, the local page is
            // empty and the whole request goes to the network.
            val fromMessage =
                if (fromId >= 0L) dbResource.getMessageById(fromId) else dbResource.getMessageByUid(
                    fromUid
                )
            val dbMessages = if (fromMessage == null) {
                listOf()
            } else
                dbResource.getMessageListById(
                    conversation, fromMessage.messageId, before, count, withUser
                )
            IMLogUtil.xlogD("是否连续:$dbMessages")
            // The page can be null, which counts as zero messages.
            val dbC = dbMessages?.size ?: 0

            /**
             * 是否连续
             */
            var consecutive = false
            var lasMessage = Message()
            var firstId = -1
            var sizeEnd = -1
            if (dbC > 0) {
                // With a zero id or uid there is no anchor uid, so the start is set one below the
                // last entry's uid. That makes the last entry always count as consecutive: a last
                // uid of 50 gives a start of 49, a difference of 1.
                if (fromUid == 0L || fromId == 0L) {
                    lasMessage.messageUid = dbMessages!![dbC - 1].messageUid - 1
                } else {
                    lasMessage.messageUid = fromMessage?.messageUid ?: fromUid
                }
                // Walks from the last entry toward index 0. A message continues the run if it is
                // pending or failed, or if its uid is exactly 1 away from the previous one.
                // sizeEnd ends as the lowest index in the run, and firstId as the lowest index
                // holding a settled message with a positive uid.
                var index = dbC - 1
                while (index >= 0) {
                    val firstMessage = dbMessages!![index--]
                    consecutive =
                        firstMessage.status == MessageStatus.Send_Failure || firstMessage.status == MessageStatus.Sending || abs(
                            lasMessage.messageUid - firstMessage.messageUid
                        ) == 1L
                    if (!consecutive) {
                        break
                    }
                    if (firstMessage.status != MessageStatus.Send_Failure && firstMessage.status != MessageStatus.Sending) {
                        if (firstMessage.messageUid > 0) {
                            firstId = index + 1
                        }
                    }
                    sizeEnd = index + 1
                    lasMessage = firstMessage
                }
            } else {
                // With an empty page the remote fetch starts from fromUid and asks for the full
                // count, because firstId and sizeEnd both stay -1.
                lasMessage.messageUid = fromUid
            }
            // Example: count 5, anchor uid 100, page uids [90, 97, 98, 99]. The walk keeps 99, 98
            // and 97 and stops at 90, so sizeEnd = firstId = 1 and messageCount = 5 - (4 - 1) = 2.
            // Two messages are then fetched before uid 97.
            return if (!consecutive) {
                IMLogUtil.xlogD("不连续:${lasMessage.messageUid}--$sizeEnd")
                var messageCount = 0
                if (dbC != 0 && sizeEnd != -1) {
                    // Only the run is kept, so the remote request is shortened by the run's length
                    // (dbC - sizeEnd).
                    messageCount = count - (dbC - sizeEnd)
                } else {
                    messageCount = count
                }
                // When the lowest run entry is also the lowest settled one, the fetch starts from
                // its uid. Otherwise it starts from the settled entry at firstId.
                val from = if (firstId == sizeEnd) {
                    lasMessage.messageUid
                } else {
                    // When firstId stays -1, because every run entry was pending, failed or had no
                    // positive uid, the index throws and fromUid is used instead.
                    try {
                        dbMessages!![firstId].messageUid
                    } catch (e: Exception) {
                        fromUid
                    }
                }
                val netMessageList = getRemoteMessages(conversation, from, messageCount)
                val result = mutableListOf<Message>()
                // Copies the run from index dbC - 1 down to sizeEnd, so these entries come out in
                // reverse page order, followed by the remote messages.
                if (dbC > 0 && dbC > sizeEnd && sizeEnd >= 0 && sizeEnd <= dbC - 1) {
                    var index = dbC - 1
                    do {
                        result.add(dbMessages!![index--])
                    } while (index >= sizeEnd)
                }
                netMessageList?.let {
                    result.addAll(it)
                }
                result
            } else {
                // The whole local page is gap-free, so the network is hit only when it is short.
                // The top-up asks for count - dbC messages before the last run entry, which is index
                // 0.
                if (dbC >= count) {
                    dbMessages
                } else {
                    IMLogUtil.xlogD("连续 数据不够:$count--$dbC")
                    val from = lasMessage.messageUid
                    val netMessageList =
                        getRemoteMessages(conversation, from, count - dbC)
                    val result = mutableListOf<Message>()
                    dbMessages?.let {
                        result.addAll(it)
                    }
                    netMessageList?.let {
                        result.addAll(it)
                    }
                    result
                }
            }
        }
    }

    /**
     * Suspends until the long link answers. A failure resumes with null and drops the error code,
     * so callers cannot tell a failure apart from other null results.
     */
    suspend fun getRemoteMessages(
        conversation: Conversation?,
        beforeMessageId: Long,
        count: Int
    ) = suspendCoroutine<List<Message>?> {
        longlinkResource.getRemoteMessages(
            conversation,
            beforeMessageId,
            count,
            object : GetRemoteMessageCallback {
                override fun onSuccess(messages: List<Message>?) {
                    it.resume(messages)
                }

                override fun onFail(errorCode: Int) {
                    it.resume(null)
                }
            }
        )
    }

    /**
     * Wraps the caller's callback. onPrepare announces the message as added, and success or
     * failure posts the caller's callback to the main thread and then dispatches an update for the
     * same message object.
     */
    private class SendMessageCallbackProxy(
        val message: Message,
        val sendMessageCallback: IMSendMessageCallback
    ) : com.ixriza.im.client.remote.SendMessageCallback {
        override fun onSuccess(messageUid: Long, timestamp: Long) {
            // The caller's callback is only queued here, so the update event below can be
            // dispatched before the callback runs.
            runOnUiThread {
                sendMessageCallback.onSuccess()
            }
            notifyMessageUpdated(message)
        }

        override fun onFail(errorCode: Int) {
            runOnUiThread {
                sendMessageCallback.onFail(errorCode)
            }
            notifyMessageUpdated(message)
        }

        override fun onPrepare(messageId: Long, savedTime: Long) {
            notifyMessageAdded(message)
        }
    }


    /**
     * Builds an outgoing message in the Sending state, stamped with the local clock and addressed
     * on the current Config line.
     */
    private fun createMessage(
        conversationType: Int,
        target: String,
        extra: String,
        messageContent: MessageContent
    ): Message {
        val msg = Message()
        msg.direction = MessageDirection.Send
        msg.status = MessageStatus.Sending
        msg.serverTime = System.currentTimeMillis()
        msg.conversation = Conversation(
            Conversation.ConversationType.type(conversationType),
            target, Config.getLine()
        )
        msg.content = messageContent
        // The extra field is set on the content object itself, so the passed content instance is
        // changed.
        msg.content.extra = extra
        return msg
    }

    /**
     * Text, custom and sticker sends share this path: build the message, hand it to the long link,
     * and let the proxy's onPrepare announce it.
     */
    suspend fun sendTextMessage(
        conversationType: Int,
        target: String,
        content: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val msg = createMessage(conversationType, target, extra, TextMessageContent(content))
        longlinkResource.sendMessage(msg, SendMessageCallbackProxy(msg, sendMessageCallback))
    }

    suspend fun sendAudioMessage(
        conversationType: Int,
        target: String,
        localUrl: String,
        duration: Int,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val soundContent = SoundMessageContent(localUrl)
        soundContent.duration = duration
        val msg = createMessage(conversationType, target, extra, soundContent)

        // The audio message is stored and announced before uploading, so it shows while the upload
        // runs. Nothing is sent if the insert returns null (the client is not bound): the caller
        // hears -1001, as for a text.
        val insertMessage = dbResource.insertMessage(msg, true)
        // The add event carries the stored copy returned by insertMessage, not msg. Later updates
        // and the upload callback also use that stored copy.
        insertMessage?.let {
            notifyMessageAdded(it)
        }
        if (insertMessage == null) {
            runOnUiThread { sendMessageCallback.onFail(-1001) }
            return
        }
        try {
            // The upload finishes in a callback. Only a successful status with a non-empty url
            // moves on to the long-link send, and the remote url is recorded on soundContent
            // first.
            IxriZaMsgVoice.upload(localUrl) { status, _, url ->
                if (status && !TextUtils.isEmpty(url)) {
                    soundContent.remoteUrl = url
                    insertMessage.let {
                        longlinkResource.sendAudioMessage(
                            it,
                            SendMessageCallbackProxy(insertMessage, sendMessageCallback)
                        )
                    }
                } else {
                    // A failed upload or an empty url marks the stored message as failed, so it
                    // does not stay in Sending, and the caller hears AUDIO_UPLOAD_FAILED.
                    insertMessage.let {
                        dbResource.updateMessageStatusSendFail(it, true)
                        SendMessageCallbackProxy(it, sendMessageCallback).onFail(AUDIO_UPLOAD_FAILED)
                    }

                }
            }
        } catch (throwable: Throwable) {
            dbResource.updateMessageStatusSendFail(insertMessage, true)
            SendMessageCallbackProxy(insertMessage, sendMessageCallback).onFail(AUDIO_UPLOAD_FAILED)
        }
    }

    /**
     * Message events always carry a single-element list.
     */
    private fun notifyMessageAdded(message: Message) {
        EventDispatcher.dispatchEvent(MessageEvent.addMessages(listOf(message)))
    }

    private fun notifyMessageUpdated(message: Message) {
        EventDispatcher.dispatchEvent(MessageEvent.updateMessages(listOf(message)))
    }

    /**
     * The conversation is rebuilt on the current Config line, so only that line's copy is cleared.
     * The event carries the info re-read after clearing.
     */
    fun clearUnreadStatus(conversation: IMConversation) {
        val conv = Conversation(
            Conversation.ConversationType.type(conversation.type),
            conversation.target, Config.getLine()
        )
        dbResource.clearUnreadStatus(conv, true)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.updatedEvent(
                listOf(dbResource.getConversationInfo(conv))
            )
        )
    }

    /**
     * Counts are read for the conversation on the current Config line.
     */
    fun getUnreadCount(conversation: IMConversation): UnreadCount {
        val conv = Conversation(
            Conversation.ConversationType.type(conversation.type),
            conversation.target, Config.getLine()
        )
        return dbResource.getUnreadCount(conv)
    }

    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) {
        val conv = Conversation(
            Conversation.ConversationType.type(conversation.type),
            conversation.target, Config.getLine()
        )
        // Read before the removal: afterwards the store no longer has it.
        val removed = dbResource.getConversationInfo(conv)
        dbResource.removeConversation(conv, clearMsg)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.removedEvent(
                listOf(removed)
            )
        )
    }

    /**
     * Unlike the other conversation helpers, this one uses the caller's line instead of
     * Config.getLine().
     */
    fun insertConversation(conversation: IMConversation, line: Int, timestamp: Long) {

        val conv = Conversation(
            Conversation.ConversationType.type(conversation.type),
            conversation.target, line
        )
        dbResource.insertConversation(conv, line, timestamp)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.addedEvent(
                listOf(dbResource.getConversationInfo(conv))
            )
        )
    }

    /**
     * Launches on the main dispatcher in IMScope and returns without waiting for block to run.
     */
    private fun runOnUiThread(block: () -> Unit) {
        IMScope.launch(Dispatchers.Main) {
            block.invoke()
        }
    }

    /**
     * The push text is set on the content before createMessage adds extra, and the send then
     * follows the same proxy path as text.
     */
    fun sendCustomMessage(
        conversationType: Int,
        target: String,
        content: String,
        pushContent: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val customMessageContent = CustomMessageContent(content)
        customMessageContent.pushContent = pushContent
        val msg = createMessage(conversationType, target, extra, customMessageContent)
        longlinkResource.sendMessage(msg, SendMessageCallbackProxy(msg, sendMessageCallback))
    }

    /**
     * No upload happens here. The caller supplies both the local path and the remote url.
     */
    fun sendStickerMessage(
        conversationType: Int,
        target: String,
        localPath: String,
        remoteUrl: String,
        extra: String,
        sendMessageCallback: IMSendMessageCallback
    ) {
        val content = StickerMessageContent()
        content.localPath = localPath
        content.remoteUrl = remoteUrl
        val msg = createMessage(conversationType, target, extra, content)
        longlinkResource.sendMessage(msg, SendMessageCallbackProxy(msg, sendMessageCallback))
    }

    /**
     * The message is re-read after the update, so the event carries the stored play state. No
     * event is sent if the id is not found.
     */
    fun updateAudioPlayStatus(messageId: Long) {
        dbResource.updateAudioPlayStatus(messageId)
        dbResource.getMessageById(messageId)?.let {
            notifyMessageUpdated(it)
        }
    }

    fun getGroupInfoSync(groupId: String): GroupInfo? {
        return dbResource.getGroupInfo(groupId, false, null)
    }

    /**
     * A local hit returns at once. Otherwise the second lookup, with the true flag, suspends until
     * the listener fires and yields the first group, or null for a null or empty list.
     */
    suspend fun getGroupInfoAsync(groupId: String): GroupInfo? {
        val localCache = dbResource.getGroupInfo(groupId, false, null)
        if (localCache != null) {
            return localCache
        }
        return suspendCoroutine<GroupInfo?> {
            dbResource.getGroupInfo(
                groupId, true,
                object : OnGroupInfoUpdateListener {
                    override fun onGroupInfoUpdate(groupInfos: List<GroupInfo>?) {
                        it.resume(groupInfos?.firstOrNull())
                    }
                }
            )
        }
    }

    fun updateMessage(imMessage: IMMessage): Boolean {
        return dbResource.updateMessage(imMessage)
    }

    /**
     * Group chats are translated against the group id. Any other conversation, including null,
     * uses the current user id from ConnectionService, which is null if that service is absent.
     * The result is delivered on the main thread.
     */
    fun translate(
        conversation: IMConversation?,
        bizType: String?,
        messageUids: List<String>?,
        callback: IMTranslationCallback
    ) {
        IMScope.launch {
            val target = if (conversation?.isGroup == true) {
                conversation.target
            } else {
                ServiceManager.getService(ConnectionService::class.java)?.getUserId()
            }
            val array = httpResource.translate(target, bizType, messageUids)
            withContext(Dispatchers.Main) {
                callback.notifyTranslation(array)

            }
        }
    }

    /**
     * The draft is stored first and then copied onto the re-read ConversationInfo. The updated
     * event is dispatched even when that info is null.
     */
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        dbResource.saveDraft(target, conversationType, draft)
        var conv = Conversation(
            Conversation.ConversationType.type(conversationType),
            target, Config.getLine()
        )
        val conversationInfo = dbResource.getConversationInfo(conv)
        if (conversationInfo != null) {
            conversationInfo.draft = draft
        }
        EventDispatcher.dispatchEvent(ConversationChangedEvent.updatedEvent(listOf(conversationInfo)))

    }

    /**
     * The stored user info is tried first. Only a null result triggers the second call with the
     * true flag.
     */
    suspend fun getUserInfoInGroup(
        userId: String,
        groupId: String
    ): UserInfo? {
        return dbResource.getUserInfo(userId, groupId, false) ?: dbResource.getUserInfo(
            userId, groupId,
            true
        )
    }
}
