/*
 * A binder stub that forwards a history fetch: the messages go to onSuccess and the error code to
 * onFail. A null callback drops both.
 */
package com.ixriza.im.chat.service

import com.ixriza.im.client.IGetRemoteMessageCallback
import com.ixriza.im.client.message.Message
import com.ixriza.im.client.remote.GetRemoteMessageCallback

class RemoteMessageCallback(private val callback: GetRemoteMessageCallback?) : IGetRemoteMessageCallback.Stub() {
    override fun onSuccess(messages: MutableList<Message>?) {
        callback?.onSuccess(messages)
    }

    override fun onFailure(errorCode: Int) {
        callback?.onFail(errorCode)
    }
}
