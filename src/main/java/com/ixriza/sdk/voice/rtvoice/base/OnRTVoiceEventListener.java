/*
 * Callback interface through which voice-channel events reach the game: joining, rejoining and
 * leaving a channel, other users arriving or dropping, errors and speaker volumes, and audio
 * mixing and streaming state changes with the engine's raw codes.
 */
package com.ixriza.sdk.voice.rtvoice.base;

/**
 * The game's listener for voice events; the voice instance calls it from the engine's events.
 * User ids are the engine's numeric uids as strings.
 */
public interface OnRTVoiceEventListener {

    void onInitializeError();

    void onJoinChannelSuccess(String channel, String uid);

    void onRejoinChannelSuccess(String channel, String uid);

    void onLeaveChannel();

    void onUserJoined(String uid);

    void onUserOffline(String uid);

    void onError(String desc);

    /**
     * uids[i] speaks at volumes[i] (0-255).
     */
    void onActiveSpeaker(String[] uids, int[] volumes);

    void onAudioMixingStateChanged(int state, int errCode);

    void onRtmpStreamingStateChanged(int state, int errCode);
}
