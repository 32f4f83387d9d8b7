/*
 * Holds chat send limits from server config: the voice switch, the minimum levels for private chat
 * and the private send interval. It also reads per-group limits stored on GroupInfo. Level checks
 * compare the user's game level string with a threshold. Missing data or a parse failure allows
 * sending, so those methods return true. Intervals arrive in seconds and are returned in
 * milliseconds.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UserInfo;

public class AllowSendMessageManager {
    private static final class SingletonHolder {
        private static final AllowSendMessageManager INSTANCE = new AllowSendMessageManager();
    }

    public static AllowSendMessageManager getInstance() {
        return AllowSendMessageManager.SingletonHolder.INSTANCE;
    }

    /**
     * Before any config arrives, voice is on, both levels are 0 and the interval is the default.
     * Single-chat level checks therefore pass for any non-negative level.
     */
    private int voice = 1;//是否开启语音(1:开启)
    private int voiceMinLevel;//语音最低等级
    private int textMinLevel;//文字最低等级
    private long sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;


    private AllowSendMessageManager() {
    }

    /**
     * Fields are assigned in order. If a level string fails to parse, fields set before it keep
     * their new values, later ones keep their old values, and the interval returns to the default.
     * Example: voice 0 and voiceMinLevel "abc" gives voice 0, both levels unchanged, and the
     * default interval.
     */
    public void updateAllow(ConfigResult.ChatConfig config) {
        if (config == null) return;
        try {
            this.voice = config.voice;
            this.voiceMinLevel = Integer.parseInt(config.voiceMinLevel);
            this.textMinLevel = Integer.parseInt(config.textMinLevel);
            // Seconds to milliseconds: a sendInterval of 3 becomes 3000.
            this.sendIntervalForPrivate = config.sendInterval * 1000;
        } catch (Throwable e) {
            this.sendIntervalForPrivate = Config.DOUBLECLICK_INTERVAL;
        }
    }

    /**
     * 是否允许语音
     */
    public boolean isAllowSendVoice() {
        if (voice == 1) {
            return true;
        }
        return false;
    }

    public boolean voiceMinLevelWithGroup(GroupInfo groupInfo, UserInfo userInfo) {
        // No group, no level extra, or an empty threshold means no restriction.
        if (groupInfo == null || groupInfo.groupTextVoiceLevelExtra == null || TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel))
            return true;
        try {
            int voiceMinLevel = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.voiceMinLevel);
            // A null userInfo or gameExtra throws here and is caught, so the check returns true.
            // Example: threshold "10" with level "8" returns false; with level "10" it returns
            // true.
            int userLevel = Integer.valueOf(userInfo.gameExtra.level);
            if (userLevel < voiceMinLevel)
                return false;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }

    }

    public boolean textMinLevelWithGroup(GroupInfo groupInfo, UserInfo userInfo) {
        if (groupInfo == null || groupInfo.groupTextVoiceLevelExtra == null || TextUtils.isEmpty(groupInfo.groupTextVoiceLevelExtra.textMinLevel))
            return true;
        try {
            int textMinLevel = Integer.valueOf(groupInfo.groupTextVoiceLevelExtra.textMinLevel);
            int userLevel = Integer.valueOf(userInfo.gameExtra.level);
            if (userLevel < textMinLevel)
                return false;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    public boolean voiceMinLevelWithSingle(UserInfo userInfo) {
        if (userInfo == null || userInfo.gameExtra == null || TextUtils.isEmpty(userInfo.gameExtra.level)) return true;
        try {
            int userLevel = Integer.valueOf(userInfo.gameExtra.level);
            // Compares against the global threshold from updateAllow, not a group value.
            if (userLevel < voiceMinLevel)
                return false;
            return true;
        }catch (Throwable e){
            e.printStackTrace();
            return true;
        }
    }

    public boolean textMinLevelWithSingle(UserInfo user) {
        if (user == null || user.gameExtra == null || TextUtils.isEmpty(user.gameExtra.level)) return true;
        try {
            int userLevel = Integer.valueOf(user.gameExtra.level);
            if (userLevel < textMinLevel)
                return false;
            return true;
        }catch (Throwable e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns "0" until updateAllow has parsed a level.
     */
    public String getTextMinLevel () {
        return String.valueOf(textMinLevel);
    }

    public String getVoiceMinLevel () {
        return String.valueOf(voiceMinLevel);
    }

    /**
     * A null group or level extra throws and returns an empty string. A present extra with a null
     * field returns null.
     */
    public String getTextMinGroupLevel(GroupInfo groupInfo) {
        try {
            return groupInfo.groupTextVoiceLevelExtra.textMinLevel;
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }

    public String getVoiceMinGroupLevel(GroupInfo groupInfo) {
        try {
            return groupInfo.groupTextVoiceLevelExtra.voiceMinLevel;
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }

    public long getSendIntervalForPrivate() {
        return sendIntervalForPrivate;
    }

    /**
     * Example: a group sendInterval of 5 gives 5000. A missing level extra throws a
     * NullPointerException inside and falls back to the default.
     */
    public long getSendIntervalForGroup(GroupInfo groupInfo) {
        if (groupInfo == null) return Config.DOUBLECLICK_INTERVAL;
        try {
            return groupInfo.groupTextVoiceLevelExtra.sendInterval * 1000;
        }catch (Exception e){
            return Config.DOUBLECLICK_INTERVAL;
        }
    }
}
