/*
 * A binder stub with no state, whose refetch is skipped when ConfigService is not registered.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.client.IOnSettingUpdateListener

/** The IM settings changed on the server: the config is fetched again. */
class SettingUpdateListener : IOnSettingUpdateListener.Stub() {
    override fun onSettingUpdate() {
        ServiceManager.getService(ConfigService::class.java)?.init()
    }
}
