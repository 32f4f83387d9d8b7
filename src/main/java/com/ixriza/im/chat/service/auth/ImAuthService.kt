/*
 * An IProvider facade for authentication. doAuth and clearAuthCache pass straight to ImRepository,
 * while disconnect goes to the ConnectionService obtained from ServiceManager on first use. init
 * does nothing.
 */
package com.ixriza.im.chat.service.auth

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.chat.service.ConnectionService
import com.ixriza.im.chat.service.ServiceManager
import com.ixriza.im.entry.IMConnectionListener

class ImAuthService : IProvider {
    private val connectionService by lazy {
        ServiceManager.getService(ConnectionService::class.java)
    }

    fun doAuth(connectionListener: IMConnectionListener) {
        ImRepository.doAuth(connectionListener)
    }

    /**
     * If ServiceManager could not create a ConnectionService, disconnect does nothing.
     */
    fun disconnect(cleanSession: Boolean) {
        connectionService?.disconnect(cleanSession)
    }

    fun clearAuthCache() {
        ImRepository.clearAuthCache()
    }

    override fun init(context: Context) {
    }
}
