/*
 * A binder stub that moves each refetch into an IMScope coroutine, so the push's thread does not
 * wait for the chat server.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.client.IOMTIMInfoUpdateListener
import com.ixriza.im.client.IRemoteClient
import com.ixriza.im.util.IMScope
import kotlinx.coroutines.launch

/**
 * The user's (type 0) or a group's (type 1) info changed on the chat server: it is fetched anew,
 * off the long link's thread.
 */
class InfoUpdateListener(private val client: IRemoteClient, private val connectionService: ConnectionService) :
    IOMTIMInfoUpdateListener.Stub() {
    override fun onInfoUpdate(type: Int, target: String?) {
        IMScope.launch {
            if (type == 0) {
                // For type 0, the connected user's own id is fetched with target as the group id,
                // or an empty string when target is null. Nothing happens while no user id is
                // known.
                connectionService.getUserId()?.let { client.getUserInfo(it, target ?: "", true) }
            } else if (type == 1 && target != null) {
                // A group update without a target is ignored, and any other type does nothing. No
                // callback is passed, so the result only reaches the store and the registered
                // listeners.
                client.getGroupInfo(target, true, null)
            }
        }
    }
}
