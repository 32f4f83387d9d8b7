/*
 * Stand-in for the voice engine's event handler (io.agora.rtc.IRtcEngineEventHandler), which no
 * registry serves: the events the project handles, each a no-op until overridden. RtcEngine (the
 * engine stand-in beside it) calls them.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker of a volume report: uid 0 is the local user; volume 0-255. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** Figures of a call, handed on leaving: seconds in the channel and users seen in it. */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingStateChanged(int state, int errCode) {
    }

    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }
}
