/*
 * Stand-in for the voice engine (io.agora.rtc.RtcEngine), a native library that no registry serves.
 * It keeps the engine's state (channel and uid, mic and mutes, speakerphone, role and profile,
 * audio settings, the mixing file's duration and position on the device's clock, publish URLs),
 * answers the calls the project makes with the engine's return codes, and calls the event handler
 * on the main thread as the engine does. Other players are not real: the run file or a test adds
 * them with remoteUserJoined/remoteUserOffline/remoteUserSpeaks. Each call is printed
 * ("RtcEngine <call> -> <result>") and kept in calls. The mixing file's duration is read with the
 * device's MediaPlayer.
 */
package io.agora.rtc;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {
    static final int ERR_INVALID_ARGUMENT = -2;
    static final int ERR_NOT_READY = -3;
    static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    static final int ERR_LEAVE_CHANNEL_REJECTED = -18;
    static final int MIXING_PLAYING = 710, MIXING_PAUSED = 711, MIXING_STOPPED = 713, MIXING_FAILED = 714;
    static final int MIXING_CAN_NOT_OPEN = 701, MIXING_STARTED = 720, MIXING_ALL_LOOPS_DONE = 723,
            MIXING_STOPPED_BY_USER = 724, MIXING_PAUSED_BY_USER = 725, MIXING_RESUMED_BY_USER = 726;

    /** Each call made on an engine, as printed. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** The other players in each channel, by channel name. */
    private static final Map<String, Set<Integer>> remoteUsers = new HashMap<>();
    private static final List<RtcEngine> engines = new CopyOnWriteArrayList<>();

    private final Handler events = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private int cloudProxy;
    private int volumeIntervalMs;
    private boolean localMuted;
    private boolean remoteMuted;
    private final Set<Integer> mutedUsers = new HashSet<>();
    private boolean speakerphone;
    private int clientRole = 2;
    private int channelProfile;
    private int audioProfile;
    private int audioScenario;
    private int playbackVolume = 100;
    private int recordingVolume = 100;
    private boolean audioEnabled = true;
    private final Set<String> publishUrls = new LinkedHashSet<>();

    private String mixingPath;
    private int mixingDuration;
    private int mixingCycle;
    private int mixingVolume = 100;
    private boolean mixingPaused;
    /** The mixing position when it last started, resumed or moved, and the clock at that time. */
    private long mixingOffset;
    private long mixingStartedAt;
    private final Runnable mixingEnd = () -> {
        mixingPath = null;
        handlerCall(h -> h.onAudioMixingStateChanged(MIXING_STOPPED, MIXING_ALL_LOOPS_DONE));
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Fails, as the engine does, without an app id or a handler. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("RtcEngine needs a context, an app id and a handler");
        }
        RtcEngine engine = new RtcEngine(handler);
        engines.add(engine);
        print("create(" + appId + ")", 0);
        return engine;
    }

    public static String getErrorDescription(int error) {
        switch (Math.abs(error)) {
            case 2: return "invalid argument";
            case 3: return "not ready";
            case 17: return "join channel rejected";
            case 18: return "leave channel rejected";
            case 101: return "invalid app id";
            case 102: return "invalid channel name";
            case 109: return "token expired";
            case 110: return "invalid token";
            default: return "error " + error;
        }
    }

    /** Another player enters the channel; engines in it see the user join. */
    public static synchronized void remoteUserJoined(String channel, int uid) {
        if (remoteUsers.computeIfAbsent(channel, c -> new LinkedHashSet<>()).add(uid)) {
            for (RtcEngine engine : engines) {
                if (channel.equals(engine.channel)) {
                    engine.handlerCall(h -> h.onUserJoined(uid, 0));
                }
            }
        }
    }

    /** Another player leaves the channel (reason 0: quit). */
    public static synchronized void remoteUserOffline(String channel, int uid) {
        Set<Integer> users = remoteUsers.get(channel);
        if (users != null && users.remove(uid)) {
            for (RtcEngine engine : engines) {
                if (channel.equals(engine.channel)) {
                    engine.handlerCall(h -> h.onUserOffline(uid, 0));
                }
            }
        }
    }

    /**
     * Another player in the channel speaks at volume 0-255: an engine in the channel with volume
     * reports on and audio enabled reports the speaker, unless it muted that player.
     */
    public static synchronized void remoteUserSpeaks(String channel, int uid, int volume) {
        Set<Integer> users = remoteUsers.get(channel);
        if (users == null || !users.contains(uid)) {
            return;
        }
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = Math.max(0, Math.min(255, volume));
        for (RtcEngine engine : engines) {
            if (channel.equals(engine.channel) && engine.volumeIntervalMs > 0 && engine.audioEnabled
                    && !engine.remoteMuted && !engine.mutedUsers.contains(uid)) {
                engine.handlerCall(h -> h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{info},
                        info.volume));
            }
        }
    }

    public int setCloudProxy(int proxyType) {
        if (proxyType < 0 || proxyType > 2) {
            return print("setCloudProxy(" + proxyType + ")", ERR_INVALID_ARGUMENT);
        }
        cloudProxy = proxyType;
        return print("setCloudProxy(" + proxyType + ")", 0);
    }

    /** An interval of 0 or less turns the volume reports off. */
    public int enableAudioVolumeIndication(int intervalMs, int smooth, boolean reportVad) {
        volumeIntervalMs = Math.max(0, intervalMs);
        return print("enableAudioVolumeIndication(" + intervalMs + ", " + smooth + ", " + reportVad + ")", 0);
    }

    /**
     * Joins unless already in a channel; uid 0 lets the engine pick one. The players already in the
     * channel are reported after the join.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        String call = "joinChannel(" + token + ", " + channelName + ", " + optionalInfo + ", " + uid + ")";
        if (channel != null) {
            return print(call, ERR_JOIN_CHANNEL_REJECTED);
        }
        if (TextUtils.isEmpty(channelName) || channelName.length() > 64) {
            return print(call, ERR_INVALID_ARGUMENT);
        }
        channel = channelName;
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        final int joined = this.uid;
        handlerCall(h -> h.onJoinChannelSuccess(channelName, joined, 0));
        for (int other : remoteUsers.getOrDefault(channelName, new HashSet<>())) {
            if (other != joined) {
                handlerCall(h -> h.onUserJoined(other, 0));
            }
        }
        return print(call, 0);
    }

    /** Leaves the channel, which ends mixing, publishing and the mutes of single users. */
    public synchronized int leaveChannel() {
        if (channel == null) {
            return print("leaveChannel()", ERR_LEAVE_CHANNEL_REJECTED);
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1 + remoteUsers.getOrDefault(channel, new HashSet<>()).size();
        channel = null;
        mixingPath = null;
        events.removeCallbacks(mixingEnd);
        publishUrls.clear();
        mutedUsers.clear();
        handlerCall(h -> h.onLeaveChannel(stats));
        return print("leaveChannel()", 0);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteMuted = muted;
        return print("muteAllRemoteAudioStreams(" + muted + ")", 0);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedUsers.add(uid);
        } else {
            mutedUsers.remove(uid);
        }
        return print("muteRemoteAudioStream(" + uid + ", " + muted + ")", 0);
    }

    public int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return print("muteLocalAudioStream(" + muted + ")", 0);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return print("setEnableSpeakerphone(" + enabled + ")", 0);
    }

    public boolean isSpeakerphoneEnabled() {
        return print("isSpeakerphoneEnabled()", speakerphone);
    }

    /** 1 broadcaster, 2 audience; a change while in a channel is reported. */
    public int setClientRole(int role) {
        if (role != 1 && role != 2) {
            return print("setClientRole(" + role + ")", ERR_INVALID_ARGUMENT);
        }
        final int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) {
            handlerCall(h -> h.onClientRoleChanged(old, role));
        }
        return print("setClientRole(" + role + ")", 0);
    }

    /** 0 communication, 1 live broadcasting, 2 game. */
    public int setChannelProfile(int profile) {
        if (profile < 0 || profile > 2) {
            return print("setChannelProfile(" + profile + ")", ERR_INVALID_ARGUMENT);
        }
        channelProfile = profile;
        return print("setChannelProfile(" + profile + ")", 0);
    }

    /**
     * Plays the file cycle times (-1: for ever); a file the device cannot open is reported as a
     * mixing failure.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        String call = "startAudioMixing(" + filePath + ", " + loopback + ", " + replace + ", " + cycle + ")";
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) {
            return print(call, ERR_INVALID_ARGUMENT);
        }
        int duration;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            duration = player.getDuration();
            if (duration <= 0) {
                throw new IllegalStateException("no audio in " + filePath);
            }
        } catch (Exception e) {
            handlerCall(h -> h.onAudioMixingStateChanged(MIXING_FAILED, MIXING_CAN_NOT_OPEN));
            return print(call, 0);
        } finally {
            player.release();
        }
        mixingPath = filePath;
        mixingDuration = duration;
        mixingCycle = cycle;
        mixingPaused = false;
        playMixingFrom(0);
        handlerCall(h -> h.onAudioMixingStateChanged(MIXING_PLAYING, MIXING_STARTED));
        return print(call, 0);
    }

    public synchronized int stopAudioMixing() {
        if (mixingPath != null) {
            mixingPath = null;
            events.removeCallbacks(mixingEnd);
            handlerCall(h -> h.onAudioMixingStateChanged(MIXING_STOPPED, MIXING_STOPPED_BY_USER));
        }
        return print("stopAudioMixing()", 0);
    }

    public synchronized int pauseAudioMixing() {
        if (mixingPath == null) {
            return print("pauseAudioMixing()", ERR_NOT_READY);
        }
        if (!mixingPaused) {
            mixingOffset = played();
            mixingPaused = true;
            events.removeCallbacks(mixingEnd);
            handlerCall(h -> h.onAudioMixingStateChanged(MIXING_PAUSED, MIXING_PAUSED_BY_USER));
        }
        return print("pauseAudioMixing()", 0);
    }

    public synchronized int resumeAudioMixing() {
        if (mixingPath == null) {
            return print("resumeAudioMixing()", ERR_NOT_READY);
        }
        if (mixingPaused) {
            mixingPaused = false;
            playMixingFrom(mixingOffset);
            handlerCall(h -> h.onAudioMixingStateChanged(MIXING_PLAYING, MIXING_RESUMED_BY_USER));
        }
        return print("resumeAudioMixing()", 0);
    }

    /** Moves within the current cycle of the file, in ms. */
    public synchronized int setAudioMixingPosition(int pos) {
        if (mixingPath == null) {
            return print("setAudioMixingPosition(" + pos + ")", ERR_NOT_READY);
        }
        if (pos < 0 || pos > mixingDuration) {
            return print("setAudioMixingPosition(" + pos + ")", ERR_INVALID_ARGUMENT);
        }
        long cycleStart = played() / mixingDuration * mixingDuration;
        if (mixingPaused) {
            mixingOffset = cycleStart + pos;
        } else {
            playMixingFrom(cycleStart + pos);
        }
        return print("setAudioMixingPosition(" + pos + ")", 0);
    }

    public synchronized int getAudioMixingDuration() {
        return print("getAudioMixingDuration()", mixingPath == null ? ERR_NOT_READY : mixingDuration);
    }

    public synchronized int getAudioMixingCurrentPosition() {
        return print("getAudioMixingCurrentPosition()",
                mixingPath == null ? ERR_NOT_READY : (int) (played() % mixingDuration));
    }

    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return print("adjustAudioMixingVolume(" + volume + ")", ERR_INVALID_ARGUMENT);
        }
        mixingVolume = volume;
        return print("adjustAudioMixingVolume(" + volume + ")", 0);
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return print("setAudioProfile(" + profile + ", " + scenario + ")", 0);
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return print("adjustPlaybackSignalVolume(" + volume + ")", ERR_INVALID_ARGUMENT);
        }
        playbackVolume = volume;
        return print("adjustPlaybackSignalVolume(" + volume + ")", 0);
    }

    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return print("adjustRecordingSignalVolume(" + volume + ")", ERR_INVALID_ARGUMENT);
        }
        recordingVolume = volume;
        return print("adjustRecordingSignalVolume(" + volume + ")", 0);
    }

    public int enableAudio() {
        audioEnabled = true;
        return print("enableAudio()", 0);
    }

    public int disableAudio() {
        audioEnabled = false;
        return print("disableAudio()", 0);
    }

    /** Pushes the channel's stream to an rtmp:// URL; only in a channel. */
    public synchronized int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        String call = "addPublishStreamUrl(" + url + ", " + transcodingEnabled + ")";
        if (url == null || !url.startsWith("rtmp://") || publishUrls.contains(url)) {
            return print(call, ERR_INVALID_ARGUMENT);
        }
        if (channel == null) {
            return print(call, ERR_NOT_READY);
        }
        publishUrls.add(url);
        handlerCall(h -> h.onRtmpStreamingStateChanged(url, 1, 0));
        handlerCall(h -> h.onRtmpStreamingStateChanged(url, 2, 0));
        return print(call, 0);
    }

    public synchronized int removePublishStreamUrl(String url) {
        if (!publishUrls.remove(url)) {
            return print("removePublishStreamUrl(" + url + ")", ERR_INVALID_ARGUMENT);
        }
        handlerCall(h -> h.onRtmpStreamingStateChanged(url, 0, 0));
        return print("removePublishStreamUrl(" + url + ")", 0);
    }

    /** The mixing time played so far over all cycles, in ms. */
    private long played() {
        return mixingOffset + (mixingPaused ? 0 : SystemClock.elapsedRealtime() - mixingStartedAt);
    }

    /** Plays on from the given time over all cycles; a limited cycle count ends the mixing on time. */
    private void playMixingFrom(long offset) {
        mixingOffset = offset;
        mixingStartedAt = SystemClock.elapsedRealtime();
        events.removeCallbacks(mixingEnd);
        if (mixingCycle > 0) {
            events.postDelayed(mixingEnd, Math.max(0, (long) mixingCycle * mixingDuration - offset));
        }
    }

    private interface Event {
        void call(IRtcEngineEventHandler handler);
    }

    private void handlerCall(Event event) {
        events.post(() -> event.call(handler));
    }

    private static <T> T print(String call, T result) {
        String line = call + " -> " + result;
        calls.add(line);
        System.out.println("RtcEngine " + line);
        return result;
    }
}
