/*
 * A binder stub that keeps no state. It logs each status together with the connection's user id,
 * then wraps the status in a ConnectionStatusEvent for the dispatcher.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.chat.event.ConnectionStatusEvent
import com.ixriza.im.chat.event.EventDispatcher
import com.ixriza.im.client.IOnConnectionStatusChangeListener
import com.ixriza.im.entry.IMLogUtil

/**
 * Hands the long link's status to the EventDispatcher (ConnectionStatusEventHandler).
 */
class ConnectionStatusChangeListener(private val connectionService: ConnectionService) :
    IOnConnectionStatusChangeListener.Stub() {
    override fun onConnectionStatusChange(status: Int) {
        IMLogUtil.xlogD("long link of ${connectionService.getUserId()}: $status")
        EventDispatcher.dispatchEvent(ConnectionStatusEvent(status))
    }
}
