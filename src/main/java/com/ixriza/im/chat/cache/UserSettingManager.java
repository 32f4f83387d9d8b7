/*
 * Caches six per-user chat settings as ints, with -1 meaning "not loaded yet". Values come in from
 * the server through updateUserSetting, which also persists them through SpManager under
 * uid-prefixed keys, or from user toggles through setUpdateTypeStatus, which persists the new
 * value and reports the click. Each getter loads lazily: while its field is still negative it
 * reads the stored value, and if that is also missing (-1) it uses the per-setting default. A
 * separate VIP bitmask from updateVipSetting decides which VIP setting entries are shown.
 */
package com.ixriza.im.chat.cache;

import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.remote.ChatManager;

public class UserSettingManager {

    /**
     * Bit flags tested by updateVipSetting, one per VIP setting entry.
     */
    private static final int VIP_LEVEL = 0x04;
    private static final int VIP_AVATAR = 0x02;
    private static final int VIP_CHAT_BOX = 0x01;

    private boolean showVipLevelSetting;
    private boolean showVipAvatarFrameSetting;
    private boolean showVipChatBoxSetting;

    /**
     * -1 marks a field as not yet loaded, which makes its getter read from SpManager. The setters
     * never leave a negative value, so that read only happens before the first set.
     */
    private int mAutoTranslation = -1;
    private int mAutoPlayAudio = -1;
    private int mPush = -1;
    private int mVipNumber = -1;
    private int mVipPortratiBox = -1;
    private int mVipChat = -1;

    public static final int AUTO_TRANSLATION_OFF = 0;
    public static final int AUTO_TRANSLATION_ON = 1;
    public static final int AUTO_TRANSLATION_HIDE = 2;

    /**
     * Defaults when neither the server nor storage gives a value: translation and audio auto-play
     * off, push and the three VIP displays on.
     */
    private int defalutAutoTransation = AUTO_TRANSLATION_OFF;
    private int defalutAutoPlayAudio = 0;
    private int defalutPush = 1;
    private int defalutVipNumber = 1;
    private int defalutVipPortratiBox = 1;
    private int defalutVipChat = 1;

    private UserSettingManager() {
    }

    public static UserSettingManager getInstance() {
        return UserSettingManager.SingletonHolder.INSTANCE;
    }


    /**
     * A null setting is ignored and leaves both the cache and storage as they were. Negative
     * server values become defaults in memory but are stored as received; a stored negative value
     * still falls back to the default when it is read back.
     */
    public void updateUserSetting(ConfigResult.UserSetting userSetting) {
        if (userSetting == null) {
            return;
        }
        setAutoTranslation(userSetting.transaction);//自动翻译
        setAutoPlayAudio(userSetting.voice);//自动播放语音
        setPush(userSetting.push);//消息推送
        setVipNumber(userSetting.vipLevel);//显示vip等级
        setVipPortratiBox(userSetting.avatarTheme);//显示vip头像框
        setVipChat(userSetting.chatTheme);//显示vip聊天气泡
        //缓存
        SpManager.getInstance().
                putIntUserSetting(userSetting.transaction,
                        userSetting.voice,
                        userSetting.vipLevel,
                        userSetting.avatarTheme,
                        userSetting.chatTheme);
        // Push is written in its own apply because putIntUserSetting does not cover it.
        SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_PUSH, userSetting.push);
    }

    /**
     * according to vip level to show VIP setting
     */
    public void updateVipSetting(int vipSetting) {
        // Each flag is tested on its own. For example, vipSetting 6 (binary 110) shows the level
        // and avatar-frame entries and hides the chat-box entry, and 0 hides all three.
        showVipLevelSetting = (vipSetting & VIP_LEVEL) == VIP_LEVEL;
        showVipAvatarFrameSetting = (vipSetting & VIP_AVATAR) == VIP_AVATAR;
        showVipChatBoxSetting = (vipSetting & VIP_CHAT_BOX) == VIP_CHAT_BOX;
    }

    public boolean isShowVipLevelSetting() {
        return showVipLevelSetting;
    }

    public boolean isShowVipAvatarFrameSetting() {
        return showVipAvatarFrameSetting;
    }

    public boolean isShowVipChatBoxSetting() {
        return showVipChatBoxSetting;
    }

    /**
     * 自动翻译
     */
    public void setAutoTranslation(int autoTranslation) {
        this.mAutoTranslation = autoTranslation;
        // A negative input is replaced by the default so the field stays non-negative and the
        // getter does not reload an older stored value.
        if (autoTranslation < 0)
            mAutoTranslation = defalutAutoTransation;
    }

    /**
     * Returns true only for AUTO_TRANSLATION_ON; both AUTO_TRANSLATION_OFF and
     * AUTO_TRANSLATION_HIDE (2) give false.
     */
    public boolean isAutoTranslation() {

        if (mAutoTranslation < 0) {
            mAutoTranslation = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_TRANSACTION);
            if (mAutoTranslation < 0) {
                mAutoTranslation = defalutAutoTransation;
            }
        }

        return (mAutoTranslation == AUTO_TRANSLATION_ON) ? true : false;
    }

    /**
     * Runs the same lazy load as isAutoTranslation but returns the raw value, so callers can tell
     * HIDE apart from OFF.
     */
    public int getAutoTranslationSwitch() {
        if (mAutoTranslation < 0) {
            mAutoTranslation = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_TRANSACTION);
            if (mAutoTranslation < 0) {
                mAutoTranslation = defalutAutoTransation;
            }
        }
        return mAutoTranslation;
    }


    /**
     * 自动播放语音
     */
    public void setAutoPlayAudio(int autoPlayAudio) {
        this.mAutoPlayAudio = autoPlayAudio;
        if (autoPlayAudio < 0)
            mAutoPlayAudio = defalutAutoPlayAudio;
    }

    public boolean isAutoPlayAudio() {

        if (mAutoPlayAudio < 0) {
            mAutoPlayAudio = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_AUDIO);
            if (mAutoPlayAudio < 0) {
                mAutoPlayAudio = defalutAutoPlayAudio;
            }
        }

        // Only 1 means on; any other value, such as 2, counts as off.
        return (mAutoPlayAudio == 1) ? true : false;
    }

    /**
     * 消息推送
     */
    public void setPush(int push) {
        this.mPush = push;
        if (push < 0)
            mPush = defalutPush;
    }

    public boolean isPush() {

        if (mPush < 0) {
            mPush = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_PUSH);
            // A stored -1 means push was never saved for this uid, and the default then turns push
            // on.
            if (mPush < 0) {
                mPush = defalutPush;
            }
        }

        return (mPush == 1) ? true : false;
    }


    /**
     * 显示VIP等级
     */
    public void setVipNumber(int vipNumber) {
        this.mVipNumber = vipNumber;

        if (vipNumber < 0)
            mVipNumber = defalutVipNumber;
    }

    public boolean isVipNumber() {

        if (mVipNumber < 0) {
            mVipNumber = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_LEVEL);
            if (mVipNumber < 0) {
                mVipNumber = defalutVipNumber;
            }
        }

        return (mVipNumber == 1) ? true : false;
    }

    /**
     * 显示聊天气泡
     */
    public void setVipChat(int vipChat) {
        this.mVipChat = vipChat;
        if (vipChat < 0)
            mVipChat = defalutVipChat;
    }

    /**
     * Reads the same key that putIntUserSetting writes for the chat theme and that case 6 of
     * setUpdateTypeStatus writes.
     */
    public boolean isVipChat() {
        if (mVipChat < 0) {
            mVipChat = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_CHAT_THEME);
            if (mVipChat < 0) {
                mVipChat = defalutVipChat;
            }
        }

        return (mVipChat == 1) ? true : false;
    }

    /**
     * 显示头像框
     */
    public void setVipPortratiBox(int avatarTheme) {
        this.mVipPortratiBox = avatarTheme;
        if (avatarTheme < 0)
            mVipPortratiBox = defalutVipPortratiBox;
    }

    /**
     * Falls back to the avatar-theme value stored by putIntUserSetting or case 5 of
     * setUpdateTypeStatus, and then to the default, which is on.
     */
    public boolean isVipPortratiBox() {
        if (mVipPortratiBox < 0) {
            mVipPortratiBox = SpManager.getInstance().getIntValue(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME);
            if (mVipPortratiBox < 0) {
                mVipPortratiBox = defalutVipPortratiBox;
            }
        }
        return (mVipPortratiBox == 1) ? true : false;
    }

    /**
     * Type codes 1 to 6 select auto translation, audio auto-play, push, VIP level, VIP avatar
     * frame and VIP chat theme, in that order. Each case updates the cache and persists 1 or 0
     * together, so the getters and the next process start agree. An unknown type changes nothing,
     * but the click is still reported with the user id, the type and 1 or 0.
     */
    public void setUpdateTypeStatus(int type, boolean isSwitch) {
        switch (type) {
            case 1:
                mAutoTranslation = isSwitch ? AUTO_TRANSLATION_ON : AUTO_TRANSLATION_OFF;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_TRANSACTION, isSwitch ? AUTO_TRANSLATION_ON : AUTO_TRANSLATION_OFF);
                break;
            case 2:
                mAutoPlayAudio = isSwitch ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_AUDIO, isSwitch ? 1 : 0);
                break;
            case 3:
                mPush = isSwitch ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_PUSH, isSwitch ? 1 : 0);
                break;
            case 4:
                mVipNumber = isSwitch ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_LEVEL, isSwitch ? 1 : 0);
                break;
            case 5:
                mVipPortratiBox = isSwitch ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_AVATAR_THEME, isSwitch ? 1 : 0);
                break;
            case 6:
                mVipChat = isSwitch ? 1 : 0;
                SpManager.getInstance().putIntApply(SpManager.KEY_USERSETTING_VIP_CHAT_THEME, isSwitch ? 1 : 0);
                break;
        }

        //上传埋点
        DataReportUtil.reportUserSettingClick(ChatManager.Instance().getUserId(), type, isSwitch ? 1 : 0);
    }

    /**
     * Class initialisation creates the single instance on the first getInstance call and is
     * thread-safe.
     */
    private static final class SingletonHolder {
        private static final UserSettingManager INSTANCE = new UserSettingManager();
    }
}
