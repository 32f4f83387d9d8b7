/*
 * Static entry point that forwards each voice call to the RTVoiceManager singleton, which
 * delegates to whatever IRTVoiceInstance was passed to init. Every forwarding method wraps the
 * call in a try/catch on Throwable and logs through IxriZaLogger, so no failure reaches the
 * caller. This includes the ExceptionInInitializerError the manager raises when init has not
 * stored an instance yet. Getters fall back to fixed values on failure: -1 for the mixing position
 * and duration, and true for the speakerphone state. The two media-volume methods skip the manager
 * and read or write the device music stream directly, so they work before init.
 */
package com.ixriza.sdk.voice.rtvoice.base;

import android.content.Context;

import com.ixriza.sdk.component.logger.IxriZaLogger;

public class OneMTRTVoice {

    public static void addPublishStreamUrlForUniCast(String publishUrl) {
        try {
            // Throwable rather than Exception is caught because the manager's uninitialized check
            // throws an Error, which a catch on Exception would let through.
            RTVoiceManager.getInstance().addPublishStreamUrlForUniCast(publishUrl);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The manager clamps the volume into 0-100 before delegating, so 150 becomes 100 and -20
     * becomes 0.
     */
    public static void adjustAudioMixingVolume(int volume) {
        try {
            RTVoiceManager.getInstance().adjustAudioMixingVolume(volume);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Unlike the mixing volume, this value reaches the instance without any range check.
     */
    public static void adjustPlaybackSignalVolume(int volume) {
        try {
            RTVoiceManager.getInstance().adjustPlaybackSignalVolume(volume);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void adjustRecordingSignalVolume(int volume) {
        try {
            RTVoiceManager.getInstance().adjustRecordingSignalVolume(volume);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void closeMic() {
        try {
            RTVoiceManager.getInstance().closeMic();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void closeSpeakerphone() {
        try {
            RTVoiceManager.getInstance().closeSpeakerphone();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void disableAudio() {
        try {
            RTVoiceManager.getInstance().disableAudio();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void enableAudio() {
        try {
            RTVoiceManager.getInstance().enableAudio();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Returns -1 when the call throws, for example before init has stored an instance.
     */
    public static int getAudioMixingCurrentPosition() {
        try {
            return RTVoiceManager.getInstance().getAudioMixingCurrentPosition();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return -1;
    }

    /**
     * Same -1 fallback as the position getter when the manager throws.
     */
    public static int getAudioMixingDuration() {
        try {
            return RTVoiceManager.getInstance().getAudioMixingDuration();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return -1;
    }

    /**
     * Reads the device music stream through VolumeHelper without touching the manager, so no init
     * is needed; the result is a 0-100 percentage, or -1 if the audio service call fails.
     */
    public static int getMediaVolume(Context context) {
        return VolumeHelper.getVolumePercent(context);
    }

    /**
     * Must run before any other forwarding method, since each of them ends in the manager's
     * uninitialized check until an instance is stored here. Failures, including a null instance,
     * are only logged.
     */
    public static void init(IRTVoiceInstance instance, OnRTVoiceEventListener listener) {
        try {
            RTVoiceManager.getInstance().init(instance, listener);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Falls back to true on failure, so a caller cannot tell a thrown error from an enabled
     * speakerphone.
     */
    public static boolean isSpeakerphoneEnabled() {
        try {
            return RTVoiceManager.getInstance().isSpeakerphoneEnabled();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return true;
    }

    /**
     * channelId and voiceId are passed through unchecked. Unlike the publish URL methods, empty
     * strings reach the instance.
     */
    public static void joinChannel(String channelId, String voiceId) {
        try {
            RTVoiceManager.getInstance().joinChannel(channelId, voiceId);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void leaveChannel(String channelName) {
        try {
            RTVoiceManager.getInstance().leaveChannel(channelName);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void mute() {
        try {
            RTVoiceManager.getInstance().mute();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void openMic() {
        try {
            RTVoiceManager.getInstance().openMic();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void openSpeakerphone() {
        try {
            RTVoiceManager.getInstance().openSpeakerphone();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void pauseAudioMixing() {
        try {
            RTVoiceManager.getInstance().pauseAudioMixing();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void removePublishStreamUrl(String publishUrl) {
        try {
            RTVoiceManager.getInstance().removePublishStreamUrl(publishUrl);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void resumeAudioMixing() {
        try {
            RTVoiceManager.getInstance().resumeAudioMixing();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The manager raises negative positions to 0; there is no upper bound check against the file
     * duration.
     */
    public static void setAudioMixingPosition(int pos) {
        try {
            RTVoiceManager.getInstance().setAudioMixingPosition(pos);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The manager's setAudioProfile has package access, so code outside this package reaches it
     * only through this method.
     */
    public static void setAudioProfile(int profile, int scenario) {
        try {
            RTVoiceManager.getInstance().setAudioProfile(profile, scenario);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 设置频道音模式
     *
     * @param mode 频道音模式
     */
    public static void setChannelMode(@IRTVoiceInstance.ChannelMode int mode) {
        try {
            RTVoiceManager.getInstance().setChannelMode(mode);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 设置用户角色
     *
     * @param role 角色
     */
    public static void setClientRole(@IRTVoiceInstance.ClientRole int role) {
        try {
            RTVoiceManager.getInstance().setClientRole(role);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * VolumeHelper clamps the percentage into 0-100 and maps it onto the device's music stream
     * range; errors are logged there, not here.
     */
    public static void setMediaVolume(Context context, int volume) {
        VolumeHelper.setVolumePercent(context, volume);
    }

    /**
     * The manager ignores an empty or null path, and lowers any cycle below -1 to -1; for example,
     * -5 becomes -1.
     */
    public static void startAudioMixing(String filePath, int cycle) {
        try {
            RTVoiceManager.getInstance().startAudioMixing(filePath, cycle);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void stopAudioMixing() {
        try {
            RTVoiceManager.getInstance().stopAudioMixing();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void unmute() {
        try {
            RTVoiceManager.getInstance().unmute();
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * The user id is not checked for emptiness before it reaches the instance.
     */
    public static void mute(String uuid) {
        try {
            RTVoiceManager.getInstance().mute(uuid);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    public static void unmute(String uuid) {
        try {
            RTVoiceManager.getInstance().unmute(uuid);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
