/*
 * A binder stub that overwrites IMParameter's userSwitch with each pushed value, so the latest
 * push wins.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.chat.IMParameter
import com.ixriza.im.client.IOMTIMUserSwitchListener

/** Keeps the user's switch the chat server sent. */
class UserSwitchListener : IOMTIMUserSwitchListener.Stub() {
    override fun onUserSwitch(userSwitch: Long) {
        IMParameter.getInstance().userSwitch = userSwitch
    }
}
