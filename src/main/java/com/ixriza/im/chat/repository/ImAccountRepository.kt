/*
 * Looks up a chat user through the ConnectionService that ServiceManager provides.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.client.model.UserInfo

/**
 * Chat users outside any group: the stored one, else fetched from the chat server (blocking).
 */
object ImAccountRepository {
    fun getUserInfoSync(target: String): UserInfo? {
        val connectionService = ServiceManager.getService(ConnectionService::class.java)
        // The stored lookup (refresh false) is tried first, and only a null result triggers the
        // refreshing call, which blocks the caller. Without a ConnectionService both calls are
        // skipped and the result is null.
        return connectionService?.getUserInfo(target, "", false) ?: connectionService?.getUserInfo(target, "", true)
    }
}
