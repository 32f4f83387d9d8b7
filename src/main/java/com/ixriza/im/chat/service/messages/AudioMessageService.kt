/*
 * Each request gets a generation number. The download coroutine and the main-thread play step
 * compare it with the current number and quietly drop their work once a newer play or a stop has
 * happened. The file comes from the message's local path or from a cache keyed by the URL.
 * Downloads run inside IMScope, and playback starts on the main thread through one shared player.
 */
package com.ixriza.im.chat.service.messages

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.ixriza.im.chat.IMClientManager
import com.ixriza.im.client.message.core.MessageDirection
import com.ixriza.im.entry.IMAudioMessageListener
import com.ixriza.im.entry.IMLogUtil
import com.ixriza.im.entry.IMMessage
import com.ixriza.im.util.CommonUtil
import com.ixriza.im.util.IMScope
import com.ixriza.sdk.component.util.EncryptUtil
import com.ixriza.sdk.voice.msgvoice.MsgVoiceAudioHelper
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Plays one voice message at a time. A message whose local file is gone (a received one) is
 * downloaded from its URL into the cache first (onDownload with the percent; a file downloaded
 * before is played at once), then played by the SDK's voice message player: onPlaying at the
 * start and each second with the music volume (0 to 1) and the time played (ms). A received
 * message is marked played when it starts. Errors: ERROR_NO_FILE (neither a file nor a URL),
 * ERROR_DOWNLOAD, ERROR_PLAY (the player took no file).
 */
class AudioMessageService {
    companion object {
        const val ERROR_NO_FILE = -1
        const val ERROR_DOWNLOAD = -2
        const val ERROR_PLAY = -4
    }

    /**
     * Every player call is posted here, so a stop and a later play run on the main thread in the
     * order they were posted.
     */
    private val main = Handler(Looper.getMainLooper())
    private val client by lazy { OkHttpClient() }
    private val player by lazy { MsgVoiceAudioHelper() }

    /** Raised by each play and stop: a download or a play of an older request does not go on. */
    @Volatile
    private var generation = 0

    fun playAudioMessage(message: IMMessage, listener: IMAudioMessageListener) {
        stopAudioMessage()
        // stopAudioMessage has already raised generation, so each play raises it by two. For
        // example, from 4 the stop makes it 5 and this request is 6.
        val request = ++generation
        val local = message.localPath?.let { File(it) }
        if (local != null && local.isFile) {
            // Even a local file goes through a post, so a stop that arrives before the post runs
            // still cancels it.
            main.post { play(message, local, listener, request) }
            return
        }
        val url = message.remoteUrl
        if (url.isNullOrEmpty()) {
            listener.onError(message.messageId, ERROR_NO_FILE)
            return
        }
        IMScope.launch {
            // The file name depends only on the URL, so playing the message again finds the
            // finished file and skips the download.
            val file = File(File(CommonUtil.application.cacheDir, "im_audio"), EncryptUtil.md5(url) + ".amr")
            if (file.isFile || download(message.messageId, url, file, listener, request)) {
                main.post { play(message, file, listener, request) }
            } else if (request == generation) {
                listener.onError(message.messageId, ERROR_DOWNLOAD)
            }
        }
    }

    fun stopAudioMessage() {
        // Raising generation cancels any pending play and any running download, even when the
        // player is idle.
        generation++
        main.post { player.stopPlaying() }
    }

    /** Downloads the URL to file; false when it failed (no partial file is left). */
    private fun download(id: Long, url: String, file: File, listener: IMAudioMessageListener, request: Int): Boolean {
        // Data goes to a .part file that is renamed only when complete, so a cache file that
        // exists is always whole. The finally block deletes the part after a failure or a cancel,
        // and does nothing after a successful rename.
        val part = File(file.path + ".part")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    IMLogUtil.xlogD("audio download $url: ${response.code()}")
                    return false
                }
                file.parentFile?.mkdirs()
                // contentLength is -1 when the server sends no length. In that case the percent
                // stays 0 until the 100 sent after the loop.
                val total = body.contentLength()
                var read = 0L
                var percent = 0
                listener.onDownload(id, 0)
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            // This is checked after every read, so a stop or a newer play ends the
                            // download within one buffer, with no callback.
                            if (request != generation) return false
                            output.write(buffer, 0, n)
                            read += n
                            // For example, a total of 20000 bytes gives 40 after 8192 bytes
                            // (819200 / 20000 = 40.96, truncated), 81 after 16384 and 100 at the
                            // end. Only rises are reported.
                            val now = if (total > 0) (read * 100 / total).toInt() else 0
                            if (now > percent) {
                                percent = now
                                listener.onDownload(id, percent)
                            }
                        }
                    }
                }
                if (percent < 100) {
                    listener.onDownload(id, 100)
                }
                return part.renameTo(file)
            }
        } catch (e: Exception) {
            IMLogUtil.xlogD("audio download $url: $e")
            return false
        } finally {
            part.delete()
        }
    }

    private fun play(message: IMMessage, file: File, listener: IMAudioMessageListener, request: Int) {
        // This is checked again on the main thread, because a stop can come between the post and
        // this call.
        if (request != generation) return
        val id = message.messageId
        // The shared player's listener is set anew for each play, bound to this message's id and
        // listener.
        player.setOnEventListener(object : MsgVoiceAudioHelper.OnEventListener {
            override fun onPlayStart() {
                listener.onPlaying(id, volume(), 0)
                // direction is compared with the enum's ordinal. Only received messages are
                // marked, and inside a coroutine so the main thread does not wait.
                if (message.direction == MessageDirection.Receive.ordinal) {
                    IMScope.launch { IMClientManager.messageService?.updateAudioPlayStatus(id) }
                }
            }

            override fun onPlayProgress(currPos: Int, duration: Int) {
                // currPos is reported as the time played.
                listener.onPlaying(id, volume(), currPos.toLong())
            }

            override fun onPlayStop() {
            }

            override fun onRecordStop() {
            }

            override fun onRecordAutoStop() {
            }

            override fun onRecordUpdateMicState(micVol: Float) {
            }
        })
        if (!player.startPlay(file.path)) {
            listener.onError(id, ERROR_PLAY)
        }
    }

    private fun volume(): Float {
        val audio = CommonUtil.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // For example, level 6 of 15 gives 0.4, and a maximum of 0 gives 0 instead of a division
        // by zero.
        return if (max > 0) audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max else 0f
    }
}
