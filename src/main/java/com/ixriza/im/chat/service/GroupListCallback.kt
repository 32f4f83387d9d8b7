/*
 * A binder stub that passes a group list fetch through to a GeneralCallback2: the list goes to
 * onSuccess and the error code to onFail.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.client.IGetGroupListCallback
import com.ixriza.im.client.model.GroupInfo
import com.ixriza.im.client.remote.GeneralCallback2

class GroupListCallback(private val callback: GeneralCallback2) : IGetGroupListCallback.Stub() {
    override fun onSuccess(groups: MutableList<GroupInfo>?) {
        callback.onSuccess(groups)
    }

    override fun onFailure(errorCode: Int) {
        callback.onFail(errorCode)
    }
}
