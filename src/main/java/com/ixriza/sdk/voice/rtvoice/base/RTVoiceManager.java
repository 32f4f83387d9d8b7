/*
 * Lazily created singleton that holds the single IRTVoiceInstance given to init and guards every
 * other call with an initialization check. Most methods then delegate unchanged. A few normalize
 * input first: empty publish URLs and file paths are dropped, volume and position are clamped, and
 * the mixing cycle is floored at -1. Because the check runs before any argument validation, an
 * uninitialized manager throws even for input that would otherwise be ignored.
 */
package com.ixriza.sdk.voice.rtvoice.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

public class RTVoiceManager {

    /**
     * Null until init runs; a later init call replaces it, including with null.
     */
    private IRTVoiceInstance voiceInstance;

    /**
     * Throws an Error rather than an Exception, so only callers catching Throwable, such as
     * OneMTRTVoice, absorb it.
     */
    private void ensureInitialized(){
        if (null == voiceInstance){
            throw new ExceptionInInitializerError("OneMTRTVoice初始化错误");
        }
    }

    private RTVoiceManager() {
    }

    public static RTVoiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization
     * guarantees INSTANCE is built only once.
     */
    private static class InstanceHolder {
        private static final RTVoiceManager INSTANCE = new RTVoiceManager();
    }


    public void addPublishStreamUrlForUniCast(String publishUrl){
        ensureInitialized();
        if (TextUtils.isEmpty(publishUrl)){
            return;
        }
        voiceInstance.addPublishStreamUrlForUniCast(publishUrl);
    }

    /**
     * Clamps into 0-100 as the interface documents; for example, -5 becomes 0 and 120 becomes 100.
     */
    public void adjustAudioMixingVolume(int volume){
        ensureInitialized();
        if (volume < 0){
            volume = 0;
        }
        if (volume > 100){
            volume = 100;
        }
        voiceInstance.adjustAudioMixingVolume(volume);
    }

    public void adjustPlaybackSignalVolume(int volume) {
        ensureInitialized();
        voiceInstance.adjustPlaybackSignalVolume(volume);
    }

    public void adjustRecordingSignalVolume(int volume) {
        ensureInitialized();
        voiceInstance.adjustRecordingSignalVolume(volume);
    }

    public void closeMic(){
        ensureInitialized();
        voiceInstance.closeMic();
    }

    public void closeSpeakerphone(){
        ensureInitialized();
        voiceInstance.closeSpeakerphone();
    }

    public void disableAudio(){
        ensureInitialized();
        voiceInstance.disableAudio();
    }

    public void enableAudio(){
        ensureInitialized();
        voiceInstance.enableAudio();
    }

    public int getAudioMixingCurrentPosition(){
        ensureInitialized();
        return voiceInstance.getAudioMixingCurrentPosition();
    }

    public int getAudioMixingDuration(){
        ensureInitialized();
        return voiceInstance.getAudioMixingDuration();
    }

    /**
     * The field is assigned before the check, so a null instance both clears any previous instance
     * and then throws. The listener is attached before the readiness test so it can receive
     * onInitializeError. That error and the fatal log fire only when a listener was given; the
     * instance stays stored either way.
     */
    public void init(IRTVoiceInstance instance, OnRTVoiceEventListener listener) {
        voiceInstance = instance;
        ensureInitialized();
        if (null != listener){
            voiceInstance.setOnVoiceEventListener(listener);
        }
        if (!instance.isInitialized()) {
            if (null != listener){
                listener.onInitializeError();
                IxriZaLogger.logFatal(null, null, "AgoraConfigError", "OneMTRTVoice初始化错误");
            }
        }
    }

    public boolean isSpeakerphoneEnabled(){
        ensureInitialized();
        return voiceInstance.isSpeakerphoneEnabled();
    }

    public void joinChannel(String channelId, String voiceId){
        ensureInitialized();
        voiceInstance.joinChannel(channelId, voiceId);
    }

    public void leaveChannel(String channelName){
        ensureInitialized();
        voiceInstance.leaveChannel(channelName);
    }

    public void mute(){
        ensureInitialized();
        voiceInstance.mute();
    }

    public void openMic(){
        ensureInitialized();
        voiceInstance.openMic();
    }

    public void openSpeakerphone(){
        ensureInitialized();
        voiceInstance.openSpeakerphone();
    }

    public void pauseAudioMixing(){
        ensureInitialized();
        voiceInstance.pauseAudioMixing();
    }

    public void removePublishStreamUrl(String publishUrl){
        ensureInitialized();
        if (TextUtils.isEmpty(publishUrl)){
            return;
        }
        voiceInstance.removePublishStreamUrl(publishUrl);
    }

    public void resumeAudioMixing(){
        ensureInitialized();
        voiceInstance.resumeAudioMixing();
    }

    /**
     * Only the lower bound is enforced: -300 becomes 0, while a value past the track end is passed
     * on unchanged.
     */
    public void setAudioMixingPosition(int pos){
        ensureInitialized();
        if (pos < 0){
            pos =0;
        }
        voiceInstance.setAudioMixingPosition(pos);
    }

    void setAudioProfile(int profile, int scenario){
        ensureInitialized();
        voiceInstance.setAudioProfile(profile, scenario);
    }

    /**
     * 设置频道音模式
     * @param mode 频道音模式
     */
    public void setChannelMode(@IRTVoiceInstance.ChannelMode int mode) {
        ensureInitialized();
        voiceInstance.setChannelMode(mode);
    }

    /**
     * 设置用户角色
     * @param role 角色
     */
    public void setClientRole(@IRTVoiceInstance.ClientRole int role) {
        ensureInitialized();
        voiceInstance.setClientRole(role);
    }

    /**
     * Per the interface, -1 means endless looping, so any lower value such as -3 is treated as
     * endless; 0 and positive counts pass through.
     */
    public void startAudioMixing(String filePath, int cycle){
        ensureInitialized();
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        if (cycle < -1){
            cycle = -1;
        }
        voiceInstance.startAudioMixing(filePath,cycle);
    }

    public void stopAudioMixing(){
        ensureInitialized();
        voiceInstance.stopAudioMixing();
    }

    public void unmute(){
        ensureInitialized();
        voiceInstance.unmute();
    }

    public void mute(String uuid) {
        ensureInitialized();
        voiceInstance.mute(uuid);
    }

    public void unmute(String uuid) {
        ensureInitialized();
        voiceInstance.unmute(uuid);
    }
}
