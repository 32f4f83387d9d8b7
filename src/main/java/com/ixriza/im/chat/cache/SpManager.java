/*
 * Keeps key-value data in one private SharedPreferences file named "config" and hands it out
 * through a lazily created, double-checked singleton. Every read and write method except getSp
 * puts the current game uid from SdkInfoProvider and an underscore in front of the key, so each
 * account gets its own values in the shared file. Writes use apply, except putStringCommit, which
 * uses commit. Reads return fixed defaults when a key is missing: "" for strings, false for
 * booleans and -1 for numbers. UserSettingManager treats that -1 as "nothing stored".
 */
package com.ixriza.im.chat.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.im.util.CommonUtil;
import com.ixriza.sdk.SdkInfoProvider;

public class SpManager {

    /**
     * Declared volatile so that double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile SpManager mInstance = null;
    private SharedPreferences mSp;

    public static final String KEY_CURRENT_CONVERATION_TYPE = "converation_type";
    public static final String KEY_CURRENT_CONVERATION_TARGET = "converation_target";
    public static final String KEY_CURRENT_CONVERATION_BIZTYPE = "converation_bizType";
    public static final String KEY_CURRENT_CONVERSATION_GROUP = "converation_group";
    public static final String SP_KEY_LAST_PREVIEW_CONVERSATION = "last_conversation";

    public static final String KEY_DIFF_SERVER_TIME = "diff_server_time";

    public static final String KEY_CHAT_TEXT_MINLEVEL = "chat_text_minLevel";
    public static final String KEY_CHAT_VOICE = "chat_voice";
    public static final String KEY_CHAT_VOICE_MINLEVEL = "chat_voice_minLevel";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_VIP = "vip";
    public static final String KEY_SENSITIVE = "sensitiveword";
    public static final String KEY_USERSETTING_TRANSACTION = "setting_transaction";
    public static final String KEY_USERSETTING_AUDIO = "setting_audio";
    public static final String KEY_USERSETTING_PUSH = "setting_push";
    public static final String KEY_USERSETTING_VIP_LEVEL = "setting_vipLevel";
    public static final String KEY_USERSETTING_VIP_AVATAR_THEME = "setting_vip_avatarTheme";
    public static final String KEY_USERSETTING_VIP_CHAT_THEME = "setting_vip_chatTheme";

    public static final String KEY_REVIEW_STATUS = "review_status";
    public static final String KEY_AVATARTHEME = "avatarTheme";
    public static final String KEY_EMOTIONS = "emotions";

    public static final String KEY_CONFIG = "config";


    /**
     * The preferences file is opened here, so the first getInstance call must come after
     * CommonUtil.getApplication() can return the application.
     */
    private SpManager() {
        mSp = CommonUtil.getApplication().getSharedPreferences(KEY_CONFIG, Context.MODE_PRIVATE);
    }

    public static SpManager getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing threads from each building one.
        if (mInstance == null) {
            synchronized (SpManager.class) {
                if (mInstance == null) {
                    mInstance = new SpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Gives out the raw preferences, whose keys get no uid prefix, so values written through this
     * object are not found by getValue and the other prefixed getters, and the reverse is also
     * true.
     */
    public SharedPreferences getSp() {
        return mSp;
    }

    /**
     * Puts the five settings into one editor, so they are applied together in a single write; the
     * push setting is not part of this batch and is stored separately by the caller.
     */
    public void putIntUserSetting(int transaction,
                                  int voice,
                                  int vipLevel,
                                  int avatarTheme,
                                  int chatTheme) {

        mSp.edit()
                .putInt(getK(KEY_USERSETTING_TRANSACTION), transaction)
                .putInt(getK(KEY_USERSETTING_AUDIO), voice)
                .putInt(getK(KEY_USERSETTING_VIP_LEVEL), vipLevel)
                .putInt(getK(KEY_USERSETTING_VIP_AVATAR_THEME), avatarTheme)
                .putInt(getK(KEY_USERSETTING_VIP_CHAT_THEME), chatTheme)
                .apply();
    }

    /**
     * Builds the key that is actually stored, for example gameUid "u1" and key "chat_voice" give
     * "u1_chat_voice". When the uid changes, values saved under the old account read back as
     * defaults.
     */
    private String getK(String key) {
        return new StringBuffer().append(SdkInfoProvider.INSTANCE.getGameUid())
                .append("_")
                .append(key)
                .toString();
    }


    public void putStringApply(String key, String value) {
        key = getK(key);
        mSp.edit()
                .putString(key, value)
                .apply();
    }

    /**
     * commit writes to disk before returning and blocks the calling thread, while the apply
     * variants update memory at once and write to disk later.
     */
    public void putStringCommit(String key, String value) {
        key = getK(key);
        mSp.edit()
                .putString(key, value)
                .commit();
    }

    public void putLongApply(String key, long value) {
        key = getK(key);
        mSp.edit()
                .putLong(key, value)
                .apply();
    }

    public void putIntApply(String key, int value) {
        key = getK(key);
        mSp.edit()
                .putInt(key, value)
                .apply();
    }

    public void putBoolean(String key, boolean value){
        key = getK(key);
        mSp.edit().putBoolean(key, value)
                .apply();
    }

    /**
     * Returns false both when the flag was stored as false and when it was never stored.
     */
    public boolean getBoolean(String key){
        key = getK(key);
        return mSp.getBoolean(key, false);
    }

    public String getValue(String key) {
        key = getK(key);
        return mSp.getString(key, "");
    }

    /**
     * A result of -1 cannot be told apart from a stored value of -1.
     */
    public long getLongValue(String key) {
        key = getK(key);
        return mSp.getLong(key, -1);
    }

    /**
     * The -1 default is the "not stored" signal that the UserSettingManager getters check before
     * they fall back to their own defaults.
     */
    public int getIntValue(String key) {
        key = getK(key);
        return mSp.getInt(key, -1);
    }


}
