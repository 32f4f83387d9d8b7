/*
 * A binder stub registered with the client service. It ignores the channel argument and, when a
 * ConversationService is registered, asks it to resync the list.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.chat.service.conversations.ConversationService
import com.ixriza.im.client.IOnChannelInfoUpdateListener

/** The user was moved to another language channel: the group conversations follow the server's list. */
class ChannelInfoUpdateListener : IOnChannelInfoUpdateListener.Stub() {
    override fun onChannelInfoUpdate(channel: String?) {
        ServiceManager.getService(ConversationService::class.java)?.syncConversationList()
    }
}
