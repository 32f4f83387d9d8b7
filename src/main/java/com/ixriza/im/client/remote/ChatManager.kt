/*
 * Keeps the older client surface alive on top of ConnectionService, which it looks up afresh on
 * every call. Conversation changes made here are followed by ConversationChangedEvents through
 * EventDispatcher, built from the conversation as stored after the change. It also owns a
 * background work Handler, a main-thread Handler and two copy-on-write listener lists that other
 * classes read and iterate.
 */
package com.ixriza.im.client.remote

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.ixriza.im.chat.event.ConversationChangedEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.model.GroupMember
import com.ixriza.im.client.model.UserInfo
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.util.CommonUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The legacy client facade: each call is handed on to ConnectionService, and its conversation
 * notices go out through the EventDispatcher as the live path's do. Listeners added here are kept
 * for the legacy classes that register them.
 */
class ChatManager private constructor() {
    /**
     * A getter rather than a stored value: each access asks ServiceManager again. While the
     * service is absent, every call below does nothing or returns false, null or an empty list.
     */
    private val connectionService: ConnectionService?
        get() = ServiceManager.getService(ConnectionService::class.java)

    /**
     * The thread starts on the first getWorkHandler call and is never quit, so all posted work
     * shares one background thread for the object's life.
     */
    private val work: Handler by lazy {
        Handler(HandlerThread("ChatManager-work").apply { start() }.looper)
    }
    private val main = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write lists let listeners be added from any thread while another thread iterates
     * them; addIfAbsent keeps each listener at most once.
     */
    val receiveInfoUpdateListeners = CopyOnWriteArrayList<OnReceiveInfoUpdateListener>()
    val connectionChangeListeners = CopyOnWriteArrayList<OnConnectionStatusChangeListener>()

    companion object {
        // by lazy is synchronized by default, so concurrent first calls to Instance still create a
        // single ChatManager.
        private val INSTANCE by lazy { ChatManager() }

        @JvmStatic
        fun Instance(): ChatManager = INSTANCE

        @JvmStatic
        fun getgContext(): Context = CommonUtil.application
    }

    fun addOnReceiveInfoUpdateListenerListener(listener: OnReceiveInfoUpdateListener) {
        receiveInfoUpdateListeners.addIfAbsent(listener)
    }

    fun addConnectionChangeListener(listener: OnConnectionStatusChangeListener) {
        connectionChangeListeners.addIfAbsent(listener)
    }

    fun getWorkHandler(): Handler = work

    fun getMainHandler(): Handler = main

    fun getUserId(): String? = connectionService?.getUserId()

    /**
     * Returns false when no ConnectionService is registered, without trying to connect.
     */
    fun connect(userId: String, token: String, serverId: String?): Boolean =
        connectionService?.connect(userId, token, serverId) ?: false

    fun disconnect(cleanSession: Boolean) {
        connectionService?.disconnect(cleanSession)
    }

    fun getRequestGroupList(callback: GeneralCallback2) {
        connectionService?.requestGroupList(callback)
    }

    fun getGroupInfo(groupId: String, refresh: Boolean): GroupInfo? =
        connectionService?.getGroupInfo(groupId, refresh, null)

    /** The client keeps no member lists. */
    fun getGroupMembers(groupId: String, refresh: Boolean): List<GroupMember> = emptyList()

    fun onGroupMembersUpdate(groupId: String, members: List<GroupMember>?) {
        IMLogUtil.xlogD("group $groupId members ${members?.size}")
    }

    fun getUserInfo(userId: String?, groupId: String?, refresh: Boolean): UserInfo? =
        if (userId == null) null else connectionService?.getUserInfo(userId, groupId ?: "", refresh)

    fun insertConversationToConverationList(type: Int, target: String?, line: Int, timestamp: Long) {
        connectionService?.insertConversationToConversationList(type, target, line, timestamp)
    }

    fun setConversationTop(conversation: Conversation, top: Boolean) {
        connectionService?.setConversationTop(conversation, top)
    }

    /**
     * The conversation is read from the store when the event is built, so listeners get its stored
     * state; with no service the list holds a single null.
     */
    fun notifyAddConversationListener(conversation: Conversation) {
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.addedEvent(listOf(connectionService?.getConversation(conversation)))
        )
    }

    fun clearUnreadStatus(conversation: Conversation) {
        // force is always true on this path. The event is built after clearing, so it carries the
        // conversation with its unread count already cleared.
        clearUnreadStatusNoNotify(conversation, true)
        EventDispatcher.dispatchEvent(
            ConversationChangedEvent.updatedEvent(listOf(connectionService?.getConversation(conversation)))
        )
    }

    /**
     * Clears the count without dispatching any event; force is passed through to the service
     * unchanged.
     */
    fun clearUnreadStatusNoNotify(conversation: Conversation, force: Boolean) {
        connectionService?.clearUnreadStatus(conversation, force)
    }

    fun removeConversation(conversation: Conversation, clearMsg: Boolean) {
        // Read before removal, since afterwards the store no longer has the conversation for the
        // event. No removed event goes out when it was not stored.
        val info = connectionService?.getConversation(conversation)
        connectionService?.removeConversation(conversation, clearMsg)
        if (info != null) {
            EventDispatcher.dispatchEvent(ConversationChangedEvent.removedEvent(listOf(info)))
        }
    }
}
