/*
 * Wraps a remote chat client that runs in ClientService and forwards chat operations to it through
 * a binder interface. init registers process foreground and background hooks and starts the bind.
 * serviceConnection then stores the client, wakes any connect call waiting on clientLock, sets the
 * server address and registers the event listeners. Most public calls first run
 * checkRemoteService, which binds again when no client is held, then call mClient inside a try
 * that turns errors into null, false, an empty UnreadCount or a failure callback. The send paths
 * copy server-assigned ids, times and status back onto the caller's Message before passing them to
 * its callback.
 */
package com.ixriza.im.chat.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixriza.im.chat.Config
import com.ixriza.im.client.ClientService
import com.ixriza.im.client.IOnFriendUpdateListener
import com.ixriza.im.client.IOnGroupInfoUpdateListener
import com.ixriza.im.client.IOnGroupMembersUpdateListener
import com.ixriza.im.client.IOnReceiveMessageListener
import com.ixriza.im.client.IOnUserInfoUpdateListener
import com.ixriza.im.client.IRemoteClient
import com.ixriza.im.client.ISendMessageCallback
import com.ixriza.im.client.message.MediaMessageContent
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.message.core.MessageStatus
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.Conversation.ConversationType
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.GroupMember
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.client.remote.GeneralCallback2
import com.ixriza.im.client.remote.GetRemoteMessageCallback
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener
import com.ixriza.im.client.remote.SendMessageCallback
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.event.MessageEvent
import com.ixriza.im.util.CommonUtil
import com.ixriza.sdk.core.util.GsonUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ConnectionService {
    /**
     * Wall-clock milliseconds taken at the start of the latest connect call; it is public and is
     * written only by connect.
     */
    var connectStartTime: Long = 0
    private val TAG = "ConnectionService"
    /**
     * Tracks whether the whole process is in the background, as set by the lifecycle observer
     * registered in init.
     */
    private var isBackground: Boolean = false
    /**
     * Fair lock that guards the hand-off of mClient from onServiceConnected to a connect call that
     * arrived before the binding finished.
     */
    private val clientLock = ReentrantLock(true)
    /**
     * Signalled once mClient has been assigned; connect waits on it for at most 3000 ms.
     */
    private val notNullCondition = clientLock.newCondition()
    /**
     * Volatile, so a client assigned by onServiceConnected is seen by callers on other threads;
     * onServiceDisconnected sets it back to null.
     */
    @Volatile
    private var mClient: IRemoteClient? = null

    /**
     * Set by connect and cleared to null by disconnect; sendMessage and insertMessage stamp it
     * onto messages as the sender.
     */
    private var userId: String? = ""

    /**
     * Kept from the last connect call and passed to the remote connect; disconnect clears it to
     * null.
     */
    private var token: String? = ""

    /**
     * Must run before connect. Without the bind it starts, no signal ever arrives, so connect
     * waits the full 3 seconds and then returns false.
     */
    internal fun init() {
        // Process lifecycle events track the whole app rather than one screen. ON_START comes when
        // the first activity becomes visible and ON_STOP when the last one stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                isBackground = false
                if (mClient != null) {
                    try {
                        // The value 1 marks the app as foreground for the remote client;
                        // onBackground sends 0.
                        mClient?.setForeground(1)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }

                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                isBackground = true
                if (mClient != null) {
                    try {
                        mClient?.setForeground(0)
                        // History is pruned each time the app goes to the background. Any
                        // Throwable is caught here, not only RemoteException, because this path
                        // also reads ConfigService.
                        autoClearHistoryMessages()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                }
            }

        })
        // Only starts the bind; the client arrives later, in onServiceConnected.
        checkRemoteService()
    }

    /**
     * Does nothing when ConfigService is not registered or no client is bound, because the safe
     * calls then skip every step.
     */
    private fun autoClearHistoryMessages() {
        val configService: ConfigService? = ServiceManager.getService(ConfigService::class.java)
        configService?.run {
            // The conversation types are passed as their int values, and the lines as an IntArray,
            // for the binder call.
            val conversations =
                mClient?.getConversationList(Config.types.map { it.value }.toIntArray(), Config.lines.toIntArray())
            conversations?.forEach {
                // Single chats are trimmed by the retain time from ConfigService, and every other
                // conversation type by the group retain count.
                if (it.conversation.type == ConversationType.Single) {
                    mClient?.clearDbMessage(it.conversation.target, getMessageRetainTime())
                } else {
                    mClient?.clearDbGroupMessage(it.conversation.target, getGroupMessageRetainCount())
                }
            }
        }

    }

    /**
     * Receives the binder from ClientService and loses it when the service process goes away.
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                Log.e("OneMTIM","onServiceConnected")
                // Assigns and signals under the lock, so a connect call waiting on
                // notNullCondition wakes with mClient already set.
                clientLock.withLock {
                    mClient = IRemoteClient.Stub.asInterface(service)//service即为ClientService#onBind()的返回值
                    notNullCondition.signal()
                    Log.e("OneMTIM","mClient初始化完成")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after every successful bind, so the server address, logging, the foreground
            // flag and all listeners are set up again after a rebind.
            try {
                mClient?.run {
                    setServerAddress(Config.getLonglinkServer(), Config.getLonglinkPort())
                    startLog()
                    setForeground(1)


                    // Received messages are dispatched first as one MessageEvent. Each distinct
                    // conversation among them is then looked up once through getConversation and
                    // dispatched in a single ConversationChangedEvent. For example, five messages
                    // from two chats give one event with two entries.
                    setOnReceiveMessageListener(object : IOnReceiveMessageListener.Stub() {
                        override fun onReceive(messages: MutableList<Message>, hasMore: Boolean) {
                            EventDispatcher.dispatchEvent(MessageEvent.addMessages(messages))
                            EventDispatcher.dispatchEvent(ConversationChangedEvent.updatedEvent(
                                    messages.groupBy { it.conversation }.keys.toList().map { getConversation(it) }))
                        }

                        override fun onRecall(messageId: Long) {
                        }
                    })

                    // The status listener is given this ConnectionService, so it can act on it
                    // when the connection state changes.
                    setOnConnectionStatusChangeListener(ConnectionStatusChangeListener(this@ConnectionService))

                    setOnUserInfoUpdateListener(object : IOnUserInfoUpdateListener.Stub() {
                        override fun onUserInfoUpdated(userInfos: MutableList<UserInfo>) {
                        }
                    })
                    setOnGroupInfoUpdateListener(object : IOnGroupInfoUpdateListener.Stub() {
                        override fun onGroupInfoUpdated(groupInfos: MutableList<GroupInfo>) {
                            if (IMLogUtil.DEBUG) {
                                Log.e("OneMTIM", "setOnGroupInfoUpdateListener:$groupInfos")
                            }
                        }
                    })
                    setOnGroupMembersUpdateListener(object : IOnGroupMembersUpdateListener.Stub() {
                        override fun onGroupMembersUpdated(groupId: String, members: MutableList<GroupMember>) {
                            Log.e("OneMTIM_", "onGroupMembersUpdated:groupid=$groupId")
                        }
                    })
                    setOnFriendUpdateListener(object : IOnFriendUpdateListener.Stub() {
                        override fun onFriendListUpdated(friendList: MutableList<String>) {
                        }

                        override fun onFriendRequestUpdated() {
                        }
                    })


                    setOnSettingUpdateListener(SettingUpdateListener())
                    setOnChannelInfoUpdateListener(ChannelInfoUpdateListener())
                    setOMTIMSetUserSwitchListener(UserSwitchListener())
                    // This listener gets both the bound remote client and this ConnectionService.
                    setOMTIMSetInfoUpdateListener(InfoUpdateListener(this,this@ConnectionService))
                }


            } catch (e: RemoteException) {
                e.printStackTrace()
            }

        }

        // Clearing mClient makes the next checkRemoteService call start a new bind.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.e("chatManager", "onServiceDisconnected:")
            mClient = null
        }
    }


    /**
     * 服务器连接
     */
    internal fun connect(userId: String, token: String, serverId: String?): Boolean {
        // The credentials are stored before the client check, so they are kept even when this
        // attempt returns false.
        this.userId = userId
        this.token = token
        var result = false
        connectStartTime = System.currentTimeMillis()
        try {
            Log.e("OneMTIM","开始连接:" + Thread.currentThread().name)
            // If the binding has not finished yet, the call waits up to 3000 ms on
            // notNullCondition. When no client has arrived after the wait, the safe call is
            // skipped and result stays false.
            if (mClient == null) {
                Log.e("OneMTIM","等待mClient初始化完成")
                clientLock.withLock {
                    try {
                        notNullCondition.await(3000, TimeUnit.MILLISECONDS)
                        Log.e("OneMTIM","mClient初始化完成，唤醒" + mClient)
                        mClient?.run {
                            result = connect(this@ConnectionService.userId, this@ConnectionService.token,
                                    serverId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                mClient?.run {
                    result = connect(this@ConnectionService.userId, this@ConnectionService.token,
                            serverId)
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Holds the remote connect result, or false when no client was available or the call
        // threw.
        return result
    }

    internal fun getUserId(): String? {
        return userId
    }

    /**
     * 断开服务器连接
     */
    internal fun disconnect(cleanSession: Boolean) {
        // The remote disconnect runs first, and then the named preferences file is wiped. A
        // RemoteException from the disconnect skips the wipe, but userId and token are still
        // cleared below.
        try {
            mClient?.disconnect(cleanSession)
            CommonUtil.application
                    .getSharedPreferences("wildfirechat.config", Context.MODE_PRIVATE)
                    .edit().clear().apply()

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        userId = null
        token = null
    }

    /**
     * Returns true at once when a client is held. Otherwise it starts a bind and returns whether
     * bindService accepted it. A true result does not mean mClient is set yet, because
     * onServiceConnected arrives later, so callers still go through mClient? and may get null.
     */
    private fun checkRemoteService(): Boolean {
        if (mClient == null) {
            val intent = Intent(CommonUtil.application, ClientService::class.java)
            val bindResult = CommonUtil.application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            if (!bindResult) {
                Log.e(TAG, "Bind service failure")
            } else {
                Log.e(TAG, "Chat service bound")
            }
            return bindResult
        }
        return true
    }


    /**
     * Unlike most calls, this one does not run checkRemoteService; it returns null while no client
     * is bound.
     */
    fun getRecentConversationList(
        types: List<ConversationType>,
        lines: List<Int>
    ): List<ConversationInfo>? {
        return mClient?.getConversationList(types.map { it.value }.toIntArray(), lines.toIntArray())
    }

    /**
     * The caller's callback is wrapped in GroupListCallback for the binder call. The result is
     * false when unbound, when no client is set yet, or on RemoteException.
     */
    internal fun requestGroupList(callback: GeneralCallback2): Boolean {
        if (!checkRemoteService()) {
            return false
        }
        return try {
            mClient?.getRequestGroupList(GroupListCallback(callback)) ?: false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 添加到会话列表
     */
    fun insertConversationToConversationList(conversationType: Int, target: String?, line: Int, timestamp: Long) {
        // Failures are only logged, and the caller gets no result.
        if (!checkRemoteService()) {
            return
        }
        try {
            mClient?.run {
                insertSystemGroupToConverationList(conversationType, target, line, timestamp)
            }

        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /*
       设置会话置顶
    * */
    fun setConversationTop(conversation: Conversation, top: Boolean) {
        // After the remote call, the flag is also set on the ConversationInfo returned by
        // getConversation.
        if (!checkRemoteService()) {
            return
        }
        try {
            mClient?.setConversationTop(conversation.type.ordinal, conversation.target, conversation.line,
                    top)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        getConversation(conversation)?.let {
            it.isTop = top
        }
    }

    /**
     * Returns null when unbound, when the client is not yet set, or when the binder call throws.
     */
    fun getConversation(conversation: Conversation): ConversationInfo? {
        if (!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.run {
                getConversation(conversation.type.value, conversation.target, conversation.line)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    /*
        清除未读状态
     */
    fun clearUnreadStatus(conversation: Conversation, force: Boolean) {
        // Only the conversation's type value, target and line are sent to the remote call.
        if (!checkRemoteService()) {
            return
        }
        try {
            mClient?.run {
                clearUnreadStatus(conversation.type.value, conversation.target, conversation.line)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Failures are only logged; the caller cannot tell whether the conversation was removed.
     */
    fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        if (!checkRemoteService()) {
            return
        }
        try {
            mClient?.removeConversation(conversation.type.ordinal, conversation.target, conversation.line, clearMsg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the paging arguments to the remote getMessages unchanged and returns null when
     * unbound or on RemoteException.
     */
    fun getMessagesById(
        conversation: Conversation?,
        fromIndex: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<Message>? {
        if (!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.run { getMessages(conversation, fromIndex, before, count, withUser) }
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same as getMessagesById, but it goes through the remote getMessagesByUid.
     */
    fun getMessagesByUid(
        conversation: Conversation?,
        fromIndex: Long,
        before: Boolean,
        count: Int,
        withUser: String?
    ): List<Message>? {
        if (!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.run { getMessagesByUid(conversation, fromIndex, before, count, withUser) }
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The sender is stamped before the check, so even a failed message carries it. The code -1001
     * is used when the service is not bound, and -1000 when the binder call throws.
     */
    fun sendMessage(msg: Message, callback: SendMessageCallback?) {
        msg.sender = userId
        if (!checkRemoteService()) {
            msg.status = MessageStatus.Send_Failure
            callback?.onFail(-1001)
            return
        }
        try {
            mClient?.run {
                send(msg, object : ISendMessageCallback.Stub() {
                    override fun onSuccess(messageId: Long, timestamp: Long) {
                        msg.messageUid = messageId
                        msg.serverTime = timestamp
                        msg.status = MessageStatus.Sent
                        callback?.onSuccess(messageId, timestamp)
                    }

                    override fun onFailure(errorCode: Int) {
                        msg.status = MessageStatus.Send_Failure
                        callback?.onFail(errorCode)
                    }

                    // onPrepared sets the local messageId and the saved time; a later onSuccess
                    // replaces serverTime with the server timestamp and sets messageUid.
                    override fun onPrepared(messageId: Long, savedTime: Long) {
                        msg.messageId = messageId
                        msg.serverTime = savedTime
                        callback?.onPrepare(messageId, savedTime)
                    }

                    override fun onProgress(current: Long, total: Long) {
                        callback?.onProgress(current, total)
                    }

                    // The content must be a MediaMessageContent, or the cast throws. The URL is
                    // always stored, but the caller hears of it only once onPrepared has given a
                    // non-zero messageId.
                    override fun onMediaUploaded(remoteUrl: String) {
                        (msg.content as MediaMessageContent).remoteUrl = remoteUrl

                        if (msg.messageId == 0L) {
                            return
                        }

                        callback?.onMediaUpload(remoteUrl)
                    }

                }, 0)
            }

        } catch (e: RemoteException) {
            e.printStackTrace()
            msg.status = MessageStatus.Send_Failure
            callback?.onFail(-1000)
        }

    }

    /**
     * Stamps the sender, then returns the message as the client stored it, or null when unbound,
     * when no client is set, or on RemoteException.
     */
    fun insertMessage(message: Message, notify: Boolean): Message? {
        message.sender = userId
        if (!checkRemoteService()) {
            return null
        }
        return try {
            mClient?.run { insertMessage(message, notify) }
        } catch (e: RemoteException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Follows the same callback flow as sendMessage, but goes through sendAudio and does not stamp
     * the sender.
     */
    fun sendAudioMessage(message: Message, callback: SendMessageCallback?) {
        // As in sendMessage, an unbound service marks the message failed and answers -1001.
        if (!checkRemoteService()) {
            message.status = MessageStatus.Send_Failure
            callback?.onFail(-1001)
            return
        }
        try {
            mClient?.run {
                sendAudio(message, object : ISendMessageCallback.Stub() {
                    override fun onSuccess(messageId: Long, timestamp: Long) {
                        message.messageUid = messageId
                        message.serverTime = timestamp
                        message.status = MessageStatus.Sent
                        callback?.onSuccess(messageId, timestamp)
                    }

                    override fun onFailure(errorCode: Int) {
                        message.status = MessageStatus.Send_Failure
                        callback?.onFail(errorCode)
                    }

                    override fun onPrepared(messageId: Long, savedTime: Long) {
                        message.messageId = messageId
                        message.serverTime = savedTime
                        callback?.onPrepare(messageId, savedTime)
                    }

                    override fun onProgress(current: Long, total: Long) {
                        callback?.onProgress(current, total)
                    }

                    override fun onMediaUploaded(remoteUrl: String?) {
                        (message.content as MediaMessageContent).remoteUrl = remoteUrl

                        if (message.messageId == 0L) {
                            return
                        }

                        callback?.onMediaUpload(remoteUrl)
                    }
                }, 0)
            }

        } catch (e: Exception) {
            message.status = MessageStatus.Send_Failure
            callback?.onFail(-1000)
        }
    }

    /**
     * The local status becomes Send_Failure only when notify is true and the remote update could
     * not be made.
     */
    fun updateMessageStatusSendFail(msg: Message, notify: Boolean) {
        if (!checkRemoteService()) {
            if (notify)
                msg.status = MessageStatus.Send_Failure
            return
        }

        try {
            // The method name is used as the client declares it.
            mClient?.run { updateMessageStatusSendFailuer(msg.messageId,notify) }

        } catch (e: RemoteException) {
            e.printStackTrace()
            if (notify)
                msg.status = MessageStatus.Send_Failure
        }

    }

    /*
        获取远程消息
     */
    fun getRemoteMessages(
        conversation: Conversation?,
        beforeMessageId: Long,
        count: Int,
        callback: GetRemoteMessageCallback?
    ) {
        // The callback is always answered, as the caller waits for it (-1001 and -1000 as in
        // sendMessage).
        if (!checkRemoteService() || mClient == null) {
            callback?.onFail(-1001)
            return
        }
        try {
            mClient?.run {
                // RemoteMessageCallback adapts the caller's callback for the binder call.
                getRemoteMessages(conversation, beforeMessageId, count, RemoteMessageCallback(callback))
            }

        } catch (e: RemoteException) {
            e.printStackTrace()
            callback?.onFail(-1000)
        }
    }

    /**
     * Never returns null: an empty UnreadCount is returned when unbound, when no client is set,
     * when the client returns null, or on any exception.
     */
    fun getUnreadCount(conversation: Conversation): UnreadCount? {
        return if (!checkRemoteService()) {
            UnreadCount()
        } else {
            try {
                mClient?.run { getUnreadCount(conversation.type.value, conversation.target, conversation.line) }
                        ?: UnreadCount()
            } catch (e: Exception) {
                UnreadCount()
            }
        }
    }

    /**
     * Marks a media message as played on the client; every failure is swallowed silently.
     */
    fun updateAudioPlayStatus(messageId: Long) {
        if (checkRemoteService()) {
            try {
                mClient?.run {
                    setMediaMessagePlayed(messageId)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Looks up by the local messageId that onPrepared assigns; any exception gives null.
     */
    fun getMessageById(messageId: Long): Message? {
        return if (checkRemoteService()) {
            try {
                return mClient?.run {
                    getMessage(messageId)
                }
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * Looks up by the server messageUid that onSuccess assigns; any exception gives null.
     */
    fun getMessageByUid(messageUid: Long): Message? {
        return if (checkRemoteService()) {
            try {
                return mClient?.run {
                    getMessageByUid(messageUid)
                }
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * When unbound or no client is set, the listener is called with null at once, so it is not
     * left waiting. Otherwise the listener is wrapped in GroupInfoCallback, and the current value
     * from the client is returned.
     */
    fun getGroupInfo(groupId: String, refresh: Boolean, callback: OnGroupInfoUpdateListener?): GroupInfo? {
        return if (checkRemoteService() && mClient != null) {
            try {
                return mClient?.run {
                    getGroupInfo(groupId, refresh, GroupInfoCallback(callback))
                }
            } catch (e: Exception) {
                null
            }
        } else null.also { callback?.onGroupInfoUpdate(null) }
    }

    /**
     * Returns null when unbound, when no client is set, or on any exception.
     */
    fun getUserInfo(userId: String, groupId: String, refresh: Boolean): UserInfo? {
        return if (checkRemoteService()) {
            try {
                return mClient?.run {
                    getUserInfo(userId, groupId, refresh)
                }
            } catch (e: Exception) {
                null
            }
        } else null
    }

    /**
     * Serialises the IMMessage to JSON with GsonUtil and lets the remote client apply it. The
     * result is false when unbound, when no client is set, or on any error.
     */
    fun updateMessage(imMessage: IMMessage): Boolean {
        return if (checkRemoteService()) {
            try {
                return mClient?.run {
                    mClient?.updateMessageFromJson(GsonUtil.toJsonStr(imMessage))
                } ?: false
            } catch (e: Exception) {
                false
            }
        } else false
    }

    /**
     * The draft is stored for this target on the line from Config.getLine(), not on a line given
     * by the caller; errors are swallowed.
     */
    fun saveDraft(target: String, conversationType: Int, draft: String) {
        if (checkRemoteService()) {
            try {
                return mClient?.run {

                    mClient?.setConversationDraft(conversationType,target,Config.getLine(),draft)
                } ?: Unit
            } catch (e: Exception) {
            }
        }
    }

}
