package com.ixriza.im.chat.service.messages

import com.ixriza.im.entry.IMAudioMessageListener
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage

/**
 * Plays and stops voice messages. Only its members are here so far: playback (download, play,
 * mark played) comes with the voice messages' work.
 */
class AudioMessageService {
    fun playAudioMessage(message: IMMessage, listener: IMAudioMessageListener) {
        IMLogUtil.xlogD("playAudioMessage ${message.messageId}: no player yet")
    }

    fun stopAudioMessage() {
    }
}
