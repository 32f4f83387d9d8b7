/*
 * Records voice messages from the microphone into AMR narrow-band files and plays audio files
 * back, reporting events to one OnEventListener. The recording and playing flags gate the public
 * calls: startRecord refuses while either flag is set, and startPlay refuses while playing. Two
 * runnables on a main-looper handler poll the microphone level every 100 ms and the playback
 * position every second. Each stops rescheduling once its flag clears. Audio focus is requested
 * transiently when recording or playback starts and abandoned when it stops.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.Map;

public class MsgVoiceAudioHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {
    private MediaRecorder recorder;
    private MediaPlayer player;
    private boolean recording = false;
    private boolean playing = false;
    private OnEventListener eventListener;
    /**
     * A value of zero or below, like the default -1, leaves recording unlimited. A new value only
     * takes effect on the next startRecord.
     */
    private int maxDurationMs = -1;
    /**
     * Bound to the main looper, so both polling loops and the listener calls they make run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private AudioManager audioManager;

    private Runnable micStateRunnable = new Runnable() {
        @Override
        public void run() {
            // Divides the peak amplitude by 32768, the 16-bit sample range, giving roughly 0..1; a
            // peak of 16384 reports 0.5. A failed read reports 0. The loop only continues while
            // recording is true.
            if (recorder != null && isRecording()) {
                float volumn = 0.0f;
                try {
                    volumn = (float) recorder.getMaxAmplitude() / 32768;
                } catch (Throwable e) {
                    LogUtil.w(Log.getStackTraceString(e));
                    IxriZaLogger.logError(e);
                }
                if (eventListener != null) {
                    eventListener.onRecordUpdateMicState(volumn);
                }
                scheduleMicStateUpdate();
            }
        }
    };

    private Runnable playProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Ends the one-second loop once playback has stopped.
                if (null == player || !isPlaying()) {
                    return;
                }
                if (eventListener != null) {
                    eventListener.onPlayProgress(player.getCurrentPosition(), player.getDuration());
                }
                scheduleProgressUpdate();
            } catch (Throwable e) {
                LogUtil.w(Log.getStackTraceString(e));
                IxriZaLogger.logError(e);
            }
        }
    };

    public MsgVoiceAudioHelper() {
        if (audioManager == null) {
            audioManager = (AudioManager) IxriZaCore.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Mirrors stopRecord but fires onRecordAutoStop instead. The flag clears even if stop throws,
     * so recording can start again.
     */
    private void autoStopRecord() {
        if (recorder != null && isRecording()) {
            try {
                recorder.stop();
                audioManager.abandonAudioFocus(null);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
            recording = false;
            if (eventListener != null) {
                eventListener.onRecordAutoStop();
            }
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        return player;
    }

    /**
     * Shared end of playback for stopPlaying and onCompletion. The reset returns the player to
     * idle, so the same instance can take a new data source in startPlay.
     */
    private void stopPlayback() {
        handler.removeCallbacks(playProgressRunnable);
        try {
            player.reset();
            audioManager.abandonAudioFocus(null);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        playing = false;
        if (eventListener != null) {
            eventListener.onPlayStop();
        }
    }

    private void scheduleMicStateUpdate() {
        handler.postDelayed(micStateRunnable, 100);
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(playProgressRunnable, 1000);
    }

    /**
     * Returns true only when prepare and start both succeeded, because recording is set after
     * them. The recorder is created once and reset before each use. On failure the listener gets 2
     * for an IllegalStateException and -1 for anything else, and the logged error carries the
     * path.
     */
    public boolean startRecord(String path, MsgVoiceCallback.OnCaptureListener listener) {
        if (isRecording() || isPlaying()) {
            return false;
        }

        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
        }

        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioEncodingBitRate(6700);

            recorder.setOutputFile(path);
            if (maxDurationMs > 0) {
                recorder.setMaxDuration(maxDurationMs);
            }
            recorder.prepare();
            recorder.start();
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            recording = true;
            scheduleMicStateUpdate();
        } catch (Exception e) {
            Map<String, String> customInformation = new HashMap<>();
            customInformation.put("path", path);
            IxriZaLogger.logError(e, customInformation);
            if (listener != null) {
                if (e instanceof IllegalStateException) {
                    listener.onFailed(2);
                } else {
                    listener.onFailed(-1);
                }
            }
        }
        return recording;
    }

    /**
     * Playing is set before prepareAsync so a second call is refused while the file prepares;
     * playback really starts in onPrepared. Returns false only if setting the source or starting
     * preparation throws.
     */
    public boolean startPlay(String path) {
        if (isPlaying()) {
            return false;
        }
        playing = true;
        if (player == null) {
            player = createPlayer();
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception ex) {
            Map<String, String> customInformation = new HashMap<>();
            customInformation.put("path", path);
            IxriZaLogger.logError(ex, customInformation);
            playing = false;
        }
        return playing;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stopPlaying() {
        if (player != null && isPlaying()) {
            try {
                player.stop();
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
            stopPlayback();
        }
    }

    /**
     * Focus is abandoned and onRecordStop fired even when stop throws.
     */
    public void stopRecord() {
        if (recorder != null && isRecording()) {
            try {
                recorder.stop();
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
            audioManager.abandonAudioFocus(null);
            recording = false;
            if (eventListener != null) {
                eventListener.onRecordStop();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setMaxDuration(int durationMs) {
        this.maxDurationMs = durationMs;
    }

    /**
     * Stops active recording or playback first, so listeners get their stop events, then frees the
     * native objects.
     */
    public void release() {
        if (recorder != null) {
            stopRecord();
            recorder.release();
        }
        if (player != null) {
            stopPlaying();
            player.release();
        }
    }

    /**
     * Uses a separate, synchronously prepared player, so it blocks the caller. Returns the
     * duration in milliseconds, or 0 when the file cannot be opened or prepared, and releases that
     * player on both paths.
     */
    public int getAudioDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            mediaPlayer.stop();
            mediaPlayer.release();
            return duration;
        } catch (Exception e) {
            mediaPlayer.release();
            Map<String, String> customInformation = new HashMap<>();
            customInformation.put("path", path);
            IxriZaLogger.logError(e, customInformation);
            return 0;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    /**
     * Runs after prepareAsync finishes. onPlayStart is reported even if starting throws.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            player.start();
            scheduleProgressUpdate();
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        if (eventListener != null) {
            eventListener.onPlayStart();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * 录音出错回调函数
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopRecord();
    }

    /**
     * 录音信息回调函数，自动停止录音
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Every info code stops recording, not only the maximum-duration one.
        autoStopRecord();
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * micVol is the normalised level from the polling loop; currPos and duration are in
     * milliseconds.
     */
    public interface OnEventListener {
        void onRecordStop();

        void onRecordAutoStop();

        void onRecordUpdateMicState(float micVol);

        void onPlayStart();

        void onPlayProgress(int currPos, int duration);

        void onPlayStop();
    }
}
