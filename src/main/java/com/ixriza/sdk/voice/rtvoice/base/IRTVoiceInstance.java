package com.ixriza.sdk.voice.rtvoice.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract every voice engine implementation must meet. RTVoiceManager forwards each call to the
 * single instance passed to init, and only checks a few arguments on the way.
 */
public interface IRTVoiceInstance {
    //角色
    int CLIENT_ROLE_NORMAL = 1; //普通语音用户
    int CLIENT_ROLE_COMMANDER = 2;//指挥语音用户

    /**
     * Kept only in source and lists no values, so any int compiles here. Pass CLIENT_ROLE_NORMAL
     * or CLIENT_ROLE_COMMANDER.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ClientRole {
    }

    /**
     * 设置用户角色
     *
     * @param role 角色
     */
    void setClientRole(@ClientRole int role);

    //语音频道音模式
    int CHANNEL_MODE_NORMAL = 1; //普通频道模式
    int CHANNEL_MODE_COMMAND = 2; //指挥频道模式

    /**
     * Like ClientRole, this checks nothing. Pass CHANNEL_MODE_NORMAL or CHANNEL_MODE_COMMAND.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ChannelMode {
    }

    /**
     * 设置频道音模式
     *
     * @param mode 频道音模式
     */
    void setChannelMode(@ChannelMode int mode);

    /**
     * 是否已初始化
     */
    boolean isInitialized();

    /**
     * 加入频道
     *
     * @param channelName
     * @param voiceId     the player's numeric id in the channel; the token is asked for with it
     */
    void joinChannel(String channelName, String voiceId);

    /**
     * Both values reach the implementation unchanged; RTVoiceManager does not range-check them.
     */
    void setAudioProfile(int profile, int scenario);

    /**
     * 禁用音频功能
     * 禁用后不能采集和播放音频
     */
    void disableAudio();

    /**
     * 开启音频功能
     */
    void enableAudio();

    /**
     * 设置扬声器播放声音的音量
     *
     * @param volume 音量
     */
    void adjustPlaybackSignalVolume(int volume);

    /**
     * 设置本地录音设备的音量
     *
     * @param volume 音量
     */
    void adjustRecordingSignalVolume(int volume);

    /**
     * 设置本地用户声音混音文件的播放位置
     *
     * @param pos 音频文件的播放进度条位置（毫秒）
     */
    void setAudioMixingPosition(int pos);

    /**
     * 开始播放音乐文件及混音。
     *
     * @param filePath 音频文件的路径
     * @param cycle 音乐文件的播放次数。正值代表循环的次数；-1代表无限循环
     */
    void startAudioMixing(String filePath, int cycle);

    /**
     * 停止播放伴奏
     */
    void stopAudioMixing();

    /**
     * 恢复播放伴奏。
     */
    void resumeAudioMixing();

    /**
     * 暂停播放伴奏。
     */
    void pauseAudioMixing();

    /**
     * 调节本地播放的伴奏音量。
     *
     * @param volume 伴奏音量。音量范围为 0-100。
     */
    void adjustAudioMixingVolume(int volume);

    /**
     * 获取当前播放的音乐文件的总时长
     *
     * @return 返回当前音乐文件的总时长（毫秒）
     */
    int getAudioMixingDuration();

    /**
     * 获取当前音乐文件播放进度条的位置（毫秒）
     *
     * @return 返回当前的伴奏混音文件播放进度条位置（毫秒）
     */
    int getAudioMixingCurrentPosition();

    /**
     * 是否打开扬声器
     */
    boolean isSpeakerphoneEnabled();

    /**
     * 打开扬声器
     */
    void openSpeakerphone();

    /**
     * 关闭扬声器
     */
    void closeSpeakerphone();

    /**
     * 关闭麦克风
     */
    void closeMic();

    /**
     * 打开麦克风
     */
    void openMic();

    /**
     * 添加推流地址
     *
     * @param publishUrl 推流地址
     */
    void addPublishStreamUrlForUniCast(String publishUrl);

    /**
     * 删除推流地址
     *
     * @param publishUrl 推流地址
     */
    void removePublishStreamUrl(String publishUrl);

    /**
     * 关闭麦克风
     */
    void mute();

    /**
     * 打开麦克风
     */
    void unmute();

    /**
     * 关闭指定用户麦克风
     *
     * @param uuid 用户Id
     */
    void mute(String uuid);

    /**
     * 打开指定用户麦克风
     *
     * @param uuid 用户Id
     */
    void unmute(String uuid);

    /**
     * 离开频道
     *
     * @param channelName
     */
    void leaveChannel(String channelName);

    /**
     * 事件回调
     */
    void setOnVoiceEventListener(OnRTVoiceEventListener onVoiceEventListener);
}
