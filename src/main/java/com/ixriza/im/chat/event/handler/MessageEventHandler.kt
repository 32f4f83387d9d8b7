/*
 * Turns a message event into IM messages for the client manager's message receiver: action 1 means
 * new arrivals, and any other action means updates.
 */
package com.ixriza.im.chat.event.handler

import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.chat.event.ImEvent
import com.ixriza.im.chat.event.MessageEvent

internal class MessageEventHandler private constructor() : ImEventHandler() {

    override fun handle(event: ImEvent) {
        // Any exception is swallowed, including an event that is not a MessageEvent, so the
        // receiver is simply not called.
        try {
            val messageEvent: MessageEvent = event as MessageEvent
            if (messageEvent.action == 1) {
                IMClientManager.messageReceiver.onReceivedMessage(messageEvent.messageList.map { it.toIMMessage() })
            } else {
                IMClientManager.messageReceiver.onMessageUpdated(messageEvent.messageList.map { it.toIMMessage() })
            }
        } catch (e: Exception) {
        }
    }

    companion object {

        fun instance() = MessageEventHandler()
    }
}
