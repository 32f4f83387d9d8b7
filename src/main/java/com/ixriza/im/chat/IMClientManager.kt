/*
 * IMClientManager is a singleton front door for the chat SDK: init() stores the app's listeners,
 * picks the server environment from IxriZaCore, starts ConnectionService on the main thread and
 * subscribes to EventBus language changes. login() then runs config setup and authentication on an
 * IMScope coroutine. Most other calls forward to services that ServiceManager supplies on first
 * use; when a service is absent they do nothing or fall back to empty defaults. Asynchronous calls
 * return immediately and report through callbacks, the stored receiver or EventDispatcher, so
 * init() must come first.
 */
package com.ixriza.im.chat

import android.text.TextUtils
import android.util.Log
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.service.BasicService
import com.ixriza.im.chat.service.ConfigService
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.chat.service.auth.ImAuthService
import com.ixriza.im.chat.service.conversations.ConversationService
import com.ixriza.im.chat.service.messages.AudioMessageService
import com.ixriza.im.chat.service.messages.MessagesService
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.entry.IMAudioMessageListener
import com.ixriza.im.entry.IMBasicCallback
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMConversation
import com.ixriza.im.entry.IMConversationListener
import com.ixriza.im.entry.IMGroupInfoListener
import com.ixriza.im.entry.IMHistoryMessagesCallback
import com.ixriza.im.entry.IMLanguageChannelCallback
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.entry.IMMessageReceiver
import com.ixriza.im.entry.IMSendMessageCallback
import com.ixriza.im.entry.IMTranslationCallback
import com.ixriza.im.entry.IMUserInfoListener
import com.ixriza.im.util.CommonUtil
import com.ixriza.im.util.FileUtils
import com.ixriza.im.util.IMScope
import com.ixriza.im.util.UIUtils
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment
import com.ixriza.sdk.service.eventbus.ChangeLanguageEvent
import com.tencent.mars.proto.ProtoLogic
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.danlew.android.joda.JodaTimeAndroid
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object IMClientManager {

    private const val TAG = "IMClientManager"

    /**
     * Set by init(); login() does nothing before. getMessageList() with a null callback, or
     * anything else that reads it before init(), throws UninitializedPropertyAccessException.
     */
    internal lateinit var connectionListener: IMConnectionListener
    /**
     * Used by getMessageList as the fallback target when no callback is passed.
     */
    internal lateinit var messageReceiver: IMMessageReceiver
    /**
     * Only init() can assign this from outside, because the setter is private.
     */
    internal lateinit var conversationListener: IMConversationListener
        private set

    /**
     * The lazy delegate looks the service up once, on first access. If ServiceManager returns null
     * at that moment, null is cached and every later call through this property is skipped without
     * another lookup.
     */
    internal val authService: ImAuthService? by lazy {
        ServiceManager.getService(ImAuthService::class.java)
    }

    internal val conversationService: ConversationService? by lazy {
        ServiceManager.getService(ConversationService::class.java)
    }

    internal val messageService: MessagesService? by lazy {
        ServiceManager.getService(MessagesService::class.java)
    }

    /**
     * Built directly instead of through ServiceManager, so this one is never null and play/stop
     * always reach the same instance.
     */
    private val audioMessageService: AudioMessageService by lazy {
        AudioMessageService()
    }

    private val basicService: BasicService? by lazy {
        ServiceManager.getService(BasicService::class.java)
    }

    /**
     * 初始化client
     */
    fun init(
        connectionListener: IMConnectionListener,
        messageReceiver: IMMessageReceiver,
        conversationListener: IMConversationListener
    ) {
        // The listeners are stored before anything else so that login()'s isInitialized check
        // passes once init() has run. A second init() replaces all three.
        this.connectionListener = connectionListener
        this.messageReceiver = messageReceiver
        this.conversationListener = conversationListener

        // Review mode wins over whatever HTTP environment the core reports.
        if (IxriZaCore.isGameReviewing()) {
            //设置服务器环境  审核
            Config.setReviewHttpEnvironment()
        } else {
            // DEBUG, BETA and DEV each get their own config. Every other value falls through to
            // the release environment.
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
                //设置服务器环境  Debug
                Config.setDebugHttpEnvironment()
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                Config.setBetaHttpEnvironment()
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEV) {
                Config.setDevHttpEnvironment()
            } else {
                //设置服务器环境  正式
                Config.setReleaseHttpEnvironment()
            }
        }

        // Needs CommonUtil.application to be set already, since JodaTime reads its time-zone data
        // through it.
        JodaTimeAndroid.init(CommonUtil.application)
        // The process lifecycle takes observers on the main thread only.
        UIUtils.postTaskSafely { ServiceManager.getService(ConnectionService::class.java)?.init() }
        // greenrobot EventBus throws if a subscriber registers twice, so repeated init() calls
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * A null conversation is ignored. Otherwise its type and target are handed to ProtoLogic with
     * an empty third argument.
     */
    fun setDefaultConversation(conversation: IMConversation?) {
        conversation?.let {
            ProtoLogic.setFirstPullChat(conversation.type, conversation.target, "");
        }
    }

    /**
     * Delivered on the main thread, and only after init() has registered this object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLanguage(event: ChangeLanguageEvent) {
        ServiceManager.getService(ConfigService::class.java)?.switchLanguage()
    }

    /**
     * 登录im系统
     */
    fun login() {
        // Without init() there is no listener to tell the outcome to.
        if (!::connectionListener.isInitialized) return
        // Config init and auth run in order inside one coroutine, so doAuth sees the initialized
        // config. The outcome goes to connectionListener, not to the caller.
        launch {
            Log.e(TAG, "thread:" + Thread.currentThread().name)
            ServiceManager.getService(ConfigService::class.java)?.init()
            authService?.doAuth(connectionListener)
        }
    }

    fun logOut(cleanSession: Boolean) {
        // Runs on the caller's thread. The clear event follows so that conversation observers drop
        // their list even when authService is null.
        authService?.disconnect(cleanSession)
        EventDispatcher.dispatchEvent(ConversationChangedEvent.clearEvent())
    }

    /**
     * 获取最近会话列表
     */
    fun getRecentConversationList() = launch {
        // With no service, the result is null and an added event with an empty list is still
        // dispatched.
        val result = conversationService?.getRecentConversationList(Config.types, Config.getLines())
        EventDispatcher.dispatchEvent(ConversationChangedEvent.addedEvent(result ?: emptyList()))
    }

    /**
     * The callback takes priority. With a null callback the messages go to messageReceiver, which
     * throws if init() never ran. A missing service yields an empty list rather than an error.
     */
    fun getMessageList(
        conversationType: Int,
        target: String,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?,
        callback: IMHistoryMessagesCallback?
    ) = launch {
        // The conversation is keyed with the current Config line, so results follow whichever line
        // is active when the coroutine runs.
        val conversation = Conversation(Conversation.ConversationType.type(conversationType), target, Config.getLine())
        val msgs =
            messageService?.getMessageList(conversation, fromId, fromUid, before, count, withUser)
                ?: emptyList()
        IMLogUtil.xlogD("getRemoteMessages onReceivedMessage before")
        if (callback == null) {
            messageReceiver.onReceivedMessage(msgs.map { it.toIMMessage() })
        } else {
            callback.onMessagesLoaded(msgs.map { it.toIMMessage() })
        }

        IMLogUtil.xlogD("getRemoteMessages onReceivedMessage after")
    }

    fun getMessageListSync(
        conversationType: Int,
        target: String,
        fromId: Long,
        fromUid: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<IMMessage> {
        // runBlocking holds the calling thread until the fetch returns. Unlike getMessageList,
        // nothing is sent to the receiver; the list is only returned.
        return runBlocking {
            val conversation = Conversation(Conversation.ConversationType.type(conversationType), target, Config.getLine())
            IMLogUtil.xlogD("getMessageListSync onReceivedMessage before")
            val msgs =
                messageService?.getMessageList(
                    conversation,
                    fromId,
                    fromUid,
                    before,
                    count,
                    withUser
                ) ?: emptyList()
            IMLogUtil.xlogD("getMessageListSync onReceivedMessage after")
            return@runBlocking msgs.map { it.toIMMessage() }
        }
    }

    fun sendTextMessage(
        conversationType: Int,
        target: String?,
        content: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) = launch {
        // The arguments go unchanged to doSendTextMessage inside a coroutine. The caller gets no
        // result except through sendMessageCallback.
        doSendTextMessage(
            conversationType,
            target,
            content,
            extra,
            sendMessageCallback
        )
    }

    fun sendAudioMessage(
        conversationType: Int,
        target: String?,
        localUrl: String?,
        duration: Int,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) = launch {
        // Same pattern as text: the duration and local file path go to doSendAudioMessage off the
        // caller's thread.
        doSendAudioMessage(
            conversationType,
            target,
            localUrl,
            duration,
            extra,
            sendMessageCallback
        )
    }

    fun clearUnreadStatus(conversation: IMConversation) {
        conversationService?.clearUnreadStatus(conversation)
    }

    fun getUnreadCount(conversation: IMConversation): UnreadCount {
        // Synchronous. A missing service yields a default UnreadCount() instead of null.
        return conversationService?.getUnreadCount(conversation) ?: UnreadCount()
    }

    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) {
        conversationService?.removeConversation(conversation, clearMsg)
    }

    fun insertConversation(conversation: IMConversation) {
        // The inserted conversation is stamped with the current line and the wall-clock time in
        // milliseconds.
        conversationService?.insertConversation(
            conversation,
            Config.getLine(),
            System.currentTimeMillis()
        )
    }

    /**
     * The Job from IMScope.launch is discarded and Unit is returned. Methods written as "= launch"
     * therefore give callers nothing to wait on or cancel.
     */
    private fun launch(block: suspend () -> Unit) {
        IMScope.launch {
            block.invoke()
        }
    }

    fun sendCustomMessage(
        type: Int,
        target: String?,
        content: String?,
        pushContent: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) = launch {
        // The first argument is a raw type value, not a conversationType as in the other send
        // methods, and it is passed through as given.
        doSendCustomMessage(
            type,
            target,
            content,
            pushContent,
            extra,
            sendMessageCallback
        )
    }

    fun sendStickerMessage(
        conversationType: Int,
        target: String?,
        localPath: String?,
        remoteUrl: String?,
        extra: String?,
        sendMessageCallback: IMSendMessageCallback
    ) = launch {
        // Both a local path and a remote URL are forwarded, and doSendStickerMessage decides how
        // to use them.
        doSendStickerMessage(
            conversationType,
            target,
            localPath,
            remoteUrl,
            extra,
            sendMessageCallback
        )
    }

    fun exportLogs() = launch {
        // File copying runs on the IMScope coroutine rather than the caller's thread.
        FileUtils.exportLogsAndDbToSdcard(CommonUtil.application)
    }

    fun getGroupInfo(
        groupId: String?,
        listener: IMGroupInfoListener
    ) {
        launch {
            // Unlike its neighbours this returns Unit explicitly, but it works the same way: the
            // fetch runs in a coroutine and the result goes to listener.
            doGetGroupInfo(groupId, listener)
        }
    }

    fun getUserInfo(userId: String?, groupId: String?, listener: IMUserInfoListener) = launch {
        // Null ids become empty strings before the lookup.
        val userInfo = messageService?.getUserInfo(userId ?: "", groupId ?: "")
        // A missing service or a null result still calls the listener, with a default UserInfo().
        listener.onUserInfoFetched(userInfo ?: UserInfo())
    }

    fun playAudioMessage(message: IMMessage, listener: IMAudioMessageListener) {
        // Playback state lives in the single AudioMessageService, so stopAudioMessage() acts on
        // whatever this started.
        audioMessageService.playAudioMessage(message, listener)
    }

    fun stopAudioMessage() {
        audioMessageService.stopAudioMessage()
    }

    fun translate(
        conversation: IMConversation?,
        bizType: String?,
        messageUids: MutableList<String>,
        callback: IMTranslationCallback
    ) {
        // With no messages service the callback is never invoked.
        messageService?.translate(conversation, bizType, messageUids, callback)
    }

    fun report(target: String?,
               conversationType: Int,
               messageId: Long,
               callback: IMBasicCallback?) {
        // A null target is sent as an empty string.
        basicService?.report(target?:"", conversationType, messageId, callback)
    }

    fun saveDraft(conversation: IMConversation?, draft: String?) {
        // A null conversation or a null or empty draft returns early, which is what keeps the !!
        // below from throwing.
        if (conversation == null || TextUtils.isEmpty(draft)) return
        val target = conversation.target
        messageService?.saveDraft(target, conversation.type, draft!!)
    }

    fun fetchLanguageChannels(pageIndex: Int, callback: IMLanguageChannelCallback) {
        // Paging is left to the service; pageIndex is passed through unchecked.
        basicService?.fetchLanguageChannels(pageIndex, callback)
    }

    fun fetchLanguageChannelGroups(callback: IMLanguageChannelCallback) {
        basicService?.fetchLanguageChannelGroups(callback)
    }

    fun changeLanguageChannel(channel:String?, callback: IMLanguageChannelCallback) {
        // A null channel becomes an empty string before the service sees it.
        basicService?.changeLanguageChannel(channel?:"", callback)
    }
}
