/*
 * addMessages and updateMessages build the two actions; the same list reference serves as both
 * messageList and params.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.client.message.Message

/** Messages were added (action 1) or updated (2). */
class MessageEvent(val action: Int, val messageList: List<Message>) : ImEvent(messageList) {
    companion object {
        fun addMessages(messages: List<Message>) = MessageEvent(1, messages)

        fun updateMessages(messages: List<Message>) = MessageEvent(2, messages)
    }
}
