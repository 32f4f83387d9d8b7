/*
 * A binder stub that forwards the client service's group fetch to an optional listener. With no
 * listener, both outcomes are dropped.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.client.IGetGroupInfoCallback
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener

/** A failed fetch still answers the listener (with null), so a waiting caller goes on. */
class GroupInfoCallback(private val listener: OnGroupInfoUpdateListener?) : IGetGroupInfoCallback.Stub() {
    override fun onSuccess(groupInfos: MutableList<GroupInfo>?) {
        listener?.onGroupInfoUpdate(groupInfos)
    }

    override fun onFailure(errorCode: Int) {
        // The error code is not passed on; the listener only sees null.
        listener?.onGroupInfoUpdate(null)
    }
}
