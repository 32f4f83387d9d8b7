/*
 * Converts between a 0-100 percentage and the device music stream's volume index via AudioManager.
 * The maximum index comes from a separate lookup that yields -1 on failure. Reading returns -1
 * when the service call fails. Writing clamps the percentage and logs any failure.
 */
package com.ixriza.sdk.voice.rtvoice.base;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;

class VolumeHelper {

    private static final int MAX_VOLUME = 100;

    /**
     * -1 signals that the service lookup or query failed; callers must guard against it before
     * dividing.
     */
    private static int getMaxVolume(Context context) {
        int maxVolume = -1;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            //ignore
        }
        return maxVolume;
    }

    static int getVolumePercent(Context context) {
        int percent = -1;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = getMaxVolume(context);
            // A maximum of 0 or less is replaced by 1 to avoid dividing by zero. For example,
            // index 7 of 15 gives 7*100/15 = 46.67, which rounds to 47.
            percent = Math.round(current * MAX_VOLUME * 1f / (maxVolume <= 0 ? 1 : maxVolume));
        } catch (Exception e) {
            //ignore
        }
        return percent;
    }

    static void setVolumePercent(Context context, int percent) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = getMaxVolume(context);
            if (percent > MAX_VOLUME) {
                percent = MAX_VOLUME;
            }
            if (percent < 0) {
                percent = 0;
            }
            // Example: 50 percent of a maximum of 15 gives 7.5, which rounds to 8.
            int volume = Math.round(maxVolume * percent * 1f / MAX_VOLUME);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
