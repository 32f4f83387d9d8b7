/*
 * Wraps the Agora RtcEngine as one shared object behind IRTVoiceInstance. createInstance builds it
 * on first call, using the app id from the SDK config and the proxy choice from the server config.
 * Engine callbacks arrive in eventHandler, which records the channel id and uid and forwards
 * events to the single OnRTVoiceEventListener. joinChannel first fetches a token over HTTP and
 * then joins the channel. Join, leave, mic and error outcomes go through reportEvent, which tags
 * each report with the current channel and carrier; the callback-driven reports are sent only
 * while a listener is set.
 */
package com.ixriza.sdk.voice.rtvoice.agora;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.voice.rtvoice.base.IRTVoiceInstance;
import com.ixriza.sdk.voice.rtvoice.base.OnRTVoiceEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgoraRTVoiceInstance implements IRTVoiceInstance {

    /**
     * Passed as the optional info argument of every RtcEngine.joinChannel call.
     */
    private static final String CHANNEL_INFO_KEY = "ixriza_sdk_agora_channel_info";

    /**
     * Volatile so a thread reading the shared object after createInstance sees it fully built.
     */
    private static volatile AgoraRTVoiceInstance instance;

    /**
     * Stays null if engine creation fails, and every engine-facing method checks it before use.
     */
    private RtcEngine rtcEngine;

    private OnRTVoiceEventListener eventListener;

    /**
     * Default report interval of 500 ms for volume indications; the constructor uses this value,
     * and each token-backed join applies the current one again.
     */
    private int audioVolumeIntervalMs = 500;

    /**
     * Label only: it goes into voicechannel reports and is changed by setClientRole, not read back
     * from the engine.
     */
    private String clientRole;

    private String channelMode;

    /**
     * Starts at -1, is set from voiceId when joinChannel parses it, and is overwritten by the uid
     * the engine reports on a join or rejoin.
     */
    private int channelUid;

    private String channelId;

    /**
     * Engine callbacks reach the listener through this handler. Most of them return early or do
     * nothing when no listener is set, so events that arrive before setOnVoiceEventListener are
     * lost.
     */
    private IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioMixingStateChanged(int state, int errCode) {
            super.onAudioMixingStateChanged(state, errCode);
            if (eventListener != null) {
                eventListener.onAudioMixingStateChanged(state, errCode);
            }
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
        }

        // Turns the engine's speaker array into two parallel arrays. For example, speakers {uid 7,
        // volume 120} and {uid 9, volume 30} become uids ["7","9"] and volumes [120,30]. An empty
        // or null array sends nothing.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            if (eventListener == null) {
                return;
            }
            if (speakers == null || speakers.length <= 0) {
                return;
            }
            try {

                String[] uids = new String[speakers.length];
                int[] volumes = new int[speakers.length];

                for (int i = 0; i < speakers.length; i++) {
                    AudioVolumeInfo volumeInfo = speakers[i];
                    uids[i] = String.valueOf(volumeInfo.uid);
                    volumes[i] = volumeInfo.volume;
                }

                eventListener.onActiveSpeaker(uids, volumes);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onError(int err) {
            // The error is logged with the current channel id and uid before the listener check,
            // so it is recorded even when nobody listens.
            String desc = RtcEngine.getErrorDescription(err);
            Map<String, Object> data = new HashMap<>();
            data.put("channelid", channelId);
            data.put("channeluid", channelUid);
            data.put("errorode", err);
            IxriZaLogger.logInfo("AgoraOccurError", data, null);
            if (eventListener == null) {
                return;
            }
            eventListener.onError(desc);

            // Codes 17, 101 and 102 are reported as failed joins and 18 as a failed leave; every
            // other code only reaches the log and the listener.
            switch (err) {
                case 17:
                case 101:
                case 102:
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("type", "joinchannel");
                    dataMap.put("state", "fail");
                    dataMap.put("failcode", err);
                    reportEvent("voiceresult", dataMap);
                    break;
                case 18:
                    Map<String, Object> leaveDataMap = new HashMap<>();
                    leaveDataMap.put("type", "leavechannel");
                    leaveDataMap.put("state", "fail");
                    leaveDataMap.put("failcode", err);
                    reportEvent("voiceresult", leaveDataMap);
                    break;
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            if (eventListener != null) {
                eventListener.onLeaveChannel();

                Map<String, Object> data = new HashMap<>();
                data.put("type", "leavechannel");
                data.put("state", "success");
                reportEvent("voiceresult", data);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            if (eventListener != null) {
                eventListener.onRtmpStreamingStateChanged(state, errCode);
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {

        }

        @Override
        public void onWarning(int warn) {
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The engine's uid and channel replace the values that joinChannel guessed, so later
            // reports carry what the engine actually used.
            channelUid = uid;
            channelId = channel;
            if (eventListener != null) {
                eventListener.onJoinChannelSuccess(channel, String.valueOf(uid));

                Map<String, Object> data = new HashMap<>();
                data.put("type", "joinchannel");
                data.put("state", "success");
                reportEvent("voiceresult", data);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            channelUid = uid;
            channelId = channel;
            if (eventListener != null) {
                eventListener.onRejoinChannelSuccess(channel, String.valueOf(uid));
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            if (eventListener != null) {
                eventListener.onUserJoined(String.valueOf(uid));
            }
        }


        @Override
        public void onUserOffline(int uid, int reason) {
            if (eventListener != null) {
                eventListener.onUserOffline(String.valueOf(uid));
            }
        }
    };

    /**
     * Throws instead of skipping the call; the public methods below do not use it and check
     * rtcEngine themselves.
     */
    private void checkInitialized() {
        if (rtcEngine == null) {
            throw new ExceptionInInitializerError("要先初始化后才能进行此操作！");
        }
    }

    /**
     * Sets the report labels and a uid of -1, then creates the engine. A missing agora section or
     * app id is logged and then thrown as IllegalArgumentException, which leaves the shared
     * instance unset so a later createInstance tries again.
     */
    private AgoraRTVoiceInstance() {
        clientRole = "normal";
        channelMode = "normal";
        channelUid = -1;
        channelId = "";
        SDKConfig sdkConfig = SDKConfigManager.getSDKConfig();
        if (sdkConfig == null || sdkConfig.agora == null || TextUtils.isEmpty(sdkConfig.agora.appId)) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("where", "AgoraRTVoiceInstance");
                map.put("what", "配置文件内容异常，agora节点异常");
                IxriZaLogger.logInfo("sdkConfig", map);
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的agora内容是否正确！");

        }
        // Any exception from engine creation or the proxy setup is only logged. If creation itself
        // failed, rtcEngine stays null and isInitialized returns false.
        try {
            rtcEngine = RtcEngine.create(IxriZaCore.getApplicationContext(), sdkConfig.agora.appId, eventHandler);
            // The proxy mode passed to the engine is 1 when the server config enables the Agora
            // proxy and 0 otherwise.
            if (ServerConfigManager.getInstance().getServerConfig().isAgoraProxy()) {
                rtcEngine.setCloudProxy(1);
            } else {
                rtcEngine.setCloudProxy(0);
            }
            if (rtcEngine != null) {
                rtcEngine.enableAudioVolumeIndication(audioVolumeIntervalMs, 3, false);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Builds the shared instance under the class lock on the first call and returns the same
     * object on every call after that. If the constructor throws, the exception reaches the caller
     * and instance stays null.
     */
    public static AgoraRTVoiceInstance createInstance() {
        synchronized (AgoraRTVoiceInstance.class) {
            if (instance == null) {
                synchronized (AgoraRTVoiceInstance.class) {
                    if (instance == null) {
                        instance = new AgoraRTVoiceInstance();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Values below 10 are raised to 10, so 5 is stored as 10 and 500 is kept. The new value takes
     * effect at the next successful token fetch in joinChannel, not on an engine that is already
     * running.
     */
    public void setAudioVolumeIndicationInterval(int audioVolumeIntervalMs) {
        if (audioVolumeIntervalMs < 10) {
            this.audioVolumeIntervalMs = 10;
        } else {
            this.audioVolumeIntervalMs = audioVolumeIntervalMs;
        }
    }

    @Override
    public boolean isInitialized() {
        return rtcEngine != null;
    }

    @Override
    public void setOnVoiceEventListener(OnRTVoiceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Joining happens in two steps: a token request to the sdkCommon service, then
     * RtcEngine.joinChannel inside the success callback. The engine's own onJoinChannelSuccess or
     * onError then produces the final outcome.
     */
    @Override
    public void joinChannel(final String channelName, final String voiceId) {
        channelId = channelName;
        // A voiceId that is not numeric, such as "abc", throws NumberFormatException. That is
        // logged as AgoraGameUidError, and channelUid keeps its previous value (-1 before any
        // join).
        try {
            channelUid = Integer.valueOf(voiceId);
        } catch (Exception e) {
            Map<String, Object> data = new HashMap<>();
            data.put("game_user_id", voiceId);
            data.put("type", "joinchannel");
            data.put("channelid", channelId);
            IxriZaLogger.logInfo("AgoraGameUidError", data, null);
        }
        if (rtcEngine != null) {
            IxriZaHttp.execute(
                    new IAsyncObservableGenerator<SdkHttpResult>() {
                        @Override
                        public Observable<SdkHttpResult> generateObservable() {
                            // The header carries the SDK and game versions, and the body carries
                            // the channel name and voiceId that the token is requested for.
                            Map<String, Object> header = new HashMap<>();
                            header.put("clientversion", IxriZaCore.getSdkVersion());
                            header.put("gameversion", IxriZaCore.getAppVersion());
                            Map<String, Object> body = new HashMap<>();
                            body.put("channelName", channelName);
                            body.put("voiceId", voiceId);
                            return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("sdkCommon"), AgoraRTVoiceApiService.class)
                                    .getToken(SdkRequestBodyFactory.createRequestBody(header, body));
                        }
                    },
                    new SdkHttpResultObserver() {

                        @Override
                        protected void onFailed(Throwable e) {
                            super.onFailed(e);
                            if (eventListener != null) {
                                eventListener.onError("获取Token失败");
                            }
                        }

                        // The result must be a JSON object with a "token" string. getString throws
                        // when the key is missing, and that exception leaves this method before
                        // joinChannel is called.
                        @Override
                        protected void onSuccess(String result) throws Exception {
                            JSONObject data = new JSONObject(result);
                            String token = data.getString("token");
                            // Applies the current interval again, so a change from
                            // setAudioVolumeIndicationInterval after construction takes effect
                            // here.
                            rtcEngine.enableAudioVolumeIndication(audioVolumeIntervalMs, 3, false);
                            // Reads the channelUid field at callback time rather than when
                            // joinChannel was called, so a second join started during the request
                            // can change the uid used here.
                            int joinChannelResult = rtcEngine.joinChannel(token, channelName, CHANNEL_INFO_KEY, channelUid);
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("type", "joinchannel");
                            dataMap.put("channelmodle", channelMode);
                            dataMap.put("clientrole", clientRole);
                            reportEvent("voicechannel", dataMap);
                            // A negative return means the engine refused the call at once. It is
                            // reported as a failed join after the voicechannel report, which is
                            // sent either way.
                            if (joinChannelResult < 0) {
                                dataMap.clear();
                                dataMap.put("type", "joinchannel");
                                dataMap.put("state", "fail");
                                dataMap.put("failcode", joinChannelResult);
                                reportEvent("voiceresult", dataMap);
                            }
                        }
                    }
            );
        } else {
            if (eventListener != null) {
                eventListener.onError("Agora实例异常");
            }
        }

    }

    /**
     * Sends a voicechannel report on every call and adds a failed-leave report only when the
     * engine returns a negative code. A successful leave is reported later by onLeaveChannel.
     */
    @Override
    public void leaveChannel(String channelName) {
        if (rtcEngine != null) {
            int code = rtcEngine.leaveChannel();
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("type", "leavechannel");
            dataMap.put("channelmodle", channelMode);
            dataMap.put("clientrole", clientRole);
            reportEvent("voicechannel", dataMap);
            if (code < 0) {
                dataMap.clear();
                dataMap.put("type", "leavechannel");
                dataMap.put("state", "fail");
                dataMap.put("failcode", code);
                reportEvent("voiceresult", dataMap);
            }
        }
    }

    @Override
    public void mute() {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(true);
        }
    }

    /**
     * gameUserId must be a decimal uid: Integer.valueOf throws NumberFormatException on anything
     * else, and that exception is not caught here.
     */
    @Override
    public void mute(String gameUserId) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(Integer.valueOf(gameUserId), true);
        }
    }

    @Override
    public void unmute() {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(false);
        }
    }

    @Override
    public void unmute(String gameUserId) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(Integer.valueOf(gameUserId), false);
        }
    }

    @Override
    public void closeMic() {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(true);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("type", "closemic");
            reportEvent("voicemic", dataMap);
        }
    }

    @Override
    public void openMic() {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(false);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("type", "openmic");
            reportEvent("voicemic", dataMap);
        }
    }

    @Override
    public void closeSpeakerphone() {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(false);
        }
    }

    @Override
    public void openSpeakerphone() {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(true);
        }
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        if (rtcEngine != null) {
            return rtcEngine.isSpeakerphoneEnabled();
        }
        return false;
    }

    /**
     * Commander maps to engine role 1 and normal to role 2. Any other value changes neither the
     * label nor the engine, and nothing happens when there is no engine.
     */
    @Override
    public void setClientRole(int role) {
        if (rtcEngine != null) {
            if (role == CLIENT_ROLE_COMMANDER) {
                clientRole = "commander";
                rtcEngine.setClientRole(1);
            } else if (role == CLIENT_ROLE_NORMAL) {
                clientRole = "normal";
                rtcEngine.setClientRole(2);
            }
        }
    }

    /**
     * Normal maps to channel profile 0 and command to profile 1. Other values are ignored, and the
     * stored label is what later voicechannel reports carry.
     */
    @Override
    public void setChannelMode(int mode) {
        if (rtcEngine != null) {
            if (mode == CHANNEL_MODE_NORMAL) {
                channelMode = "normal";
                rtcEngine.setChannelProfile(0);
            } else if (mode == CHANNEL_MODE_COMMAND) {
                channelMode = "command";
                rtcEngine.setChannelProfile(1);
            }
        }
    }

    @Override
    public void startAudioMixing(String filePath, int replayCount) {
        if (rtcEngine != null) {
            rtcEngine.startAudioMixing(filePath, false, false, replayCount);
        }
    }

    @Override
    public void stopAudioMixing() {
        if (rtcEngine != null) {
            rtcEngine.stopAudioMixing();
        }
    }

    @Override
    public void pauseAudioMixing() {
        if (rtcEngine != null) {
            rtcEngine.pauseAudioMixing();
        }
    }

    @Override
    public void resumeAudioMixing() {
        if (rtcEngine != null) {
            rtcEngine.resumeAudioMixing();
        }
    }

    @Override
    public void setAudioMixingPosition(int pos) {
        if (rtcEngine != null) {
            rtcEngine.setAudioMixingPosition(pos);
        }
    }

    /**
     * Returns -1 when there is no engine; otherwise the value comes from the engine.
     */
    @Override
    public int getAudioMixingDuration() {
        return rtcEngine != null ? rtcEngine.getAudioMixingDuration() : -1;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return rtcEngine != null ? rtcEngine.getAudioMixingCurrentPosition() : -1;
    }

    @Override
    public void adjustAudioMixingVolume(int volume) {
        if (rtcEngine != null) {
            rtcEngine.adjustAudioMixingVolume(volume);
        }
    }

    @Override
    public void setAudioProfile(int profile, int scenario) {
        if (rtcEngine != null) {
            rtcEngine.setAudioProfile(profile, scenario);
        }
    }

    /**
     * Clamps the volume to 0..400 before passing it on, so -5 becomes 0 and 500 becomes 400.
     */
    @Override
    public void adjustPlaybackSignalVolume(int volume) {
        if (rtcEngine != null) {
            if (volume < 0) {
                volume = 0;
            } else if (volume > 400) {
                volume = 400;
            }
            rtcEngine.adjustPlaybackSignalVolume(volume);
        }
    }

    /**
     * Uses the same 0..400 clamp as playback volume, applied here to the recording signal.
     */
    @Override
    public void adjustRecordingSignalVolume(int volume) {
        if (rtcEngine != null) {
            if (volume < 0) {
                volume = 0;
            } else if (volume > 400) {
                volume = 400;
            }
            rtcEngine.adjustRecordingSignalVolume(volume);
        }
    }

    @Override
    public void enableAudio() {
        if (rtcEngine != null) {
            rtcEngine.enableAudio();
        }
    }

    @Override
    public void disableAudio() {
        if (rtcEngine != null) {
            rtcEngine.disableAudio();
        }
    }

    @Override
    public void addPublishStreamUrlForUniCast(String rtmpStreamingUrl) {
        if (rtcEngine != null) {
            rtcEngine.addPublishStreamUrl(rtmpStreamingUrl, false);
        }
    }

    @Override
    public void removePublishStreamUrl(String rtmpStreamingUrl) {
        if (rtcEngine != null) {
            rtcEngine.removePublishStreamUrl(rtmpStreamingUrl);
        }
    }

    /**
     * Adds the channel fields and the carrier to the caller's map, changing that map, and sends it
     * as business data under "sdk_basic" with the given event type. channelid is always sent
     * empty; the channel is carried in channelname.
     */
    private void reportEvent(String eventType, Map<String, Object> data) {
        data.put("channelid", "");
        data.put("channelname", channelId);
        data.put("channeluid", channelUid);
        data.put("carrier", NetworkUtil.getCarrier(IxriZaCore.getApplicationContext()));
        ReportProvider.reportBusinessDataToKafka("sdk_basic", eventType, data);
    }

}
