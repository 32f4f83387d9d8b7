/*
 * Thin wrappers that forward each send or lookup to IMClientManager.messageService and do nothing
 * while that service is null; in that case nothing here invokes the send callback. The text and
 * audio sends and the group lookup suspend, so they must run inside a coroutine. The custom and
 * sticker sends are plain calls and replace each null string argument with "" before passing it
 * on.
 */
package com.ixriza.im.chat

import com.ixriza.im.entry.IMGroupInfo
import com.ixriza.im.entry.IMGroupInfoListener
import com.ixriza.im.entry.IMSendMessageCallback

/*
 * The sends and the group info lookup that IMClientManager runs in its scope, through its
 * MessagesService.
 */

internal suspend fun doSendTextMessage(
    conversationType: Int, target: String?, content: String?, extra: String?, callback: IMSendMessageCallback
) {
    IMClientManager.messageService?.sendTextMessage(conversationType, target, content, extra, callback)
}

internal suspend fun doSendAudioMessage(
    conversationType: Int, target: String?, localUrl: String?, duration: Int, extra: String?,
    callback: IMSendMessageCallback
) {
    IMClientManager.messageService?.sendAudioMessage(conversationType, target, localUrl, duration, extra, callback)
}

internal fun doSendCustomMessage(
    conversationType: Int, target: String?, content: String?, pushContent: String?, extra: String?,
    callback: IMSendMessageCallback
) {
    IMClientManager.messageService?.sendCustomMessage(
        conversationType, target ?: "", content ?: "", pushContent ?: "", extra ?: "", callback
    )
}

internal fun doSendStickerMessage(
    conversationType: Int, target: String?, localPath: String?, remoteUrl: String?, extra: String?,
    callback: IMSendMessageCallback
) {
    IMClientManager.messageService?.sendStickerMessage(
        conversationType, target ?: "", localPath ?: "", remoteUrl ?: "", extra ?: "", callback
    )
}

/** An unknown group gives an empty IMGroupInfo. */
internal suspend fun doGetGroupInfo(groupId: String?, listener: IMGroupInfoListener) {
    val group = IMClientManager.messageService?.getGroupInfo(groupId)
    // The listener fires even when the service is null; then every field is null and memberCount
    // is 0.
    listener.onGroupInfoFetched(IMGroupInfo().apply {
        this.groupId = group?.target
        name = group?.name
        extra = group?.extra
        memberCount = group?.memberCount ?: 0
    })
}
