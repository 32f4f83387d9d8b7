/*
 * Reacts to integer connection status codes carried in event params. A status is passed to the
 * client listener only when it differs from the previous one. Each status then changes shared
 * flags that decide later work: clearing the retry counter, one-time push handling, whether the
 * conversation list is synced on the next status 1, and whether a later -1 gets reported. Codes -5
 * and -6 clear auth, disconnect and run auth again, with a limit on attempts.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.datareport.DataReportUtil
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.chat.push.PushImManager
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.chat.service.auth.ImAuthService
import com.ixriza.im.chat.service.conversations.ConversationService
import com.ixriza.im.entry.IMConnectionListener
import com.ixriza.im.entry.IMLogUtil

class ConnectionStatusEventHandler private constructor() : ImEventHandler() {

    companion object {
        /**
         * Each call builds a new handler, and EventDispatcher calls it once, so all status state
         * lives in that one instance.
         */
        fun instance(): ConnectionStatusEventHandler = ConnectionStatusEventHandler()
    }

    /**
     * Set on status 1 and cleared after reporting -1, so each status 1 allows at most one -1
     * report.
     */
    private var isSupportReportUnConnect = false

    private val authService: ImAuthService? by lazy {
        ServiceManager.getService(ImAuthService::class.java)
    }

    private val connectionService: ConnectionService? by lazy {
        ServiceManager.getService(ConnectionService::class.java)
    }

    private val conversationService: ConversationService? by lazy {
        ServiceManager.getService(ConversationService::class.java)
    }

    private var retry = 0

    private val MAX_RETRY = 3

    private var isFirstConnected = true

    private var shouldSyncConversationList = true

    private fun reportConnect(status: Int) {
        val connectStartTime =
            connectionService?.connectStartTime ?: System.currentTimeMillis()
        // Falls back to the current time when the service is missing or its start time is 0.
        val startTime = if (connectStartTime == 0L) System.currentTimeMillis() else connectStartTime
        DataReportUtil.reportLongconnection(
            1,
            status,
            startTime,
            connectionService?.getUserId()
        )
    }

    private fun reportDisconnect(status: Int) {
        DataReportUtil.reportLongconnection(
            1,
            status,
            System.currentTimeMillis(),
            connectionService?.getUserId()
        )
    }

    /**
     * Starts at -1, so a first event of -1 is not forwarded to the listener, while any other first
     * status is.
     */
    private var previousStatus: Int = -1

    override fun handle(event: ImEvent) {
        try {
            // A non-Int params value throws here; the catch below swallows it and the event is
            // dropped.
            val status: Int = event.params as Int
            if (status != previousStatus) {
                IMClientManager.connectionListener.onConnectionStatusChanged(status, "")
                previousStatus = status
            }
            IMLogUtil.xlogD("onConnectionStatusChange:$status")
            when (status) {
                1 -> {
                    retry = 0
                    // Codes -7 and -2 also clear this flag, so push content is handled on the
                    // first status 1 only if neither came before it.
                    if (isFirstConnected) {
                        isFirstConnected = false
                        PushImManager.getInstance().handlePushContent()
                    }
                    // Sync runs on the first status 1 and again on the first status 1 after -7, -4
                    // or -2 set the flag.
                    if (shouldSyncConversationList) {
                        shouldSyncConversationList = false
                        conversationService?.syncConversationList()
                    }
                    reportConnect(status)
                    isSupportReportUnConnect = true
                }
                -1 -> {
                    if (isSupportReportUnConnect) {
                        reportConnect(status)
                        isSupportReportUnConnect = false
                    }
                }
                -7 -> {
                    isFirstConnected = false
                    shouldSyncConversationList = true
                    // Unlike -5 and -6, this code disconnects without starting another auth
                    // attempt.
                    connectionService?.disconnect(true)
                }
                -6,
                -5 -> {
                    reportConnect(status)
                    retryConnect()
                }
                -4 -> {
                    reportConnect(status)
                    shouldSyncConversationList = true
                }
                -2 -> {
                    isFirstConnected = false
                    shouldSyncConversationList = true
                    reportDisconnect(status)
                }
                else -> {

                }
            }
        } catch (e: Exception) {
        }
    }

    private fun retryConnect() {
        try {
            // The cache is cleared and the connection dropped even when the retry limit has been
            // reached, so the handler stops disconnected.
            authService?.clearAuthCache()
            connectionService?.disconnect(true)
            // retry goes 0 to 3 before the check fails, so four auth attempts run before giving up
            // until a connected status resets it.
            if (retry > MAX_RETRY) return
            retry++
            authService?.doAuth(object : IMConnectionListener {
                // Only a connected status resets the counter; a failed attempt keeps its count.
                override fun onConnectionStatusChanged(code: Int, msg: String) {
                    if (code == 1) retry = 0
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
