/*
 * Keeps the IM session parameters set by the host app in one singleton: app id, key, language,
 * server id, game uid, session id and display settings. The setters for app id, language and game
 * uid also record whether the value switched away from an earlier non-empty one. Creating the
 * singleton reads the library version from whichever BuildConfig class loads and stores it in the
 * static IM_VERSION.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;

import com.ixriza.im.entry.IMLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IMParameter {
    /**
     * Static, but assigned in the private constructor, so it holds a value only after getInstance
     * has first been called.
     */
    public static String IM_VERSION;
    public String mAppId;
    public String mAppKey;
    public String mGameVersion;
    public String mLanguage;
    public String mClientId;
    public String mServerId;
    public String serverid;
    private String sendMessageExtr;
    public String mGameUid;
    public String mSessionId;
    public boolean isSwitchAppId;
    public boolean isSwitchLanguage;
    public boolean isSwitchGameUid;

    private double bottomHeight;
    private int alpha;
    private int blurRadius;
    private boolean showExpandSwitch = true;
    /**
     * Stays -1 until setUserSwitch is called.
     */
    private long userSwitch = -1;// 默认 -1

    /**
     * Tries three BuildConfig class names in order and stops at the first that loads. If none
     * loads, IM_VERSION keeps the default set here.
     */
    private IMParameter() {
        IM_VERSION = "2.2.003";

        Class buildConfig = null;

        try{
            buildConfig = Class.forName("com.ixriza.sdk.im.entry.BuildConfig");
        }catch (ClassNotFoundException e1){
            try{
                buildConfig = Class.forName("com.ixriza.sdk.im.entry.unity.BuildConfig");

            }catch (ClassNotFoundException e2){
                try{
                    buildConfig = Class.forName("com.ixriza.sdk.im.entry.unity.ui.BuildConfig");
                }catch (ClassNotFoundException e3){

                }
            }
        }

        if (buildConfig != null){
            try{
                // VERSION_NAME is read through reflection and cut at its last dot: "2.2.003" gives
                // index 3 and "2.2". A name without a dot makes substring throw; the catch
                // swallows it, and IM_VERSION keeps the full name already assigned.
                IM_VERSION = (String) buildConfig.getField("VERSION_NAME").get(buildConfig);
                if (IM_VERSION != null) {
                    int index = IM_VERSION.lastIndexOf(".");
                    IMParameter.IM_VERSION = IMParameter.IM_VERSION.substring(0, index);
                }
                IMLogUtil.xlogD("version:" + IM_VERSION);
            }catch (Throwable e){

            }
        }
    }

    private static final class SingletonHolder {
        private static final IMParameter INSTANCE = new IMParameter();
    }

    public static final IMParameter getInstance() {
        return IMParameter.SingletonHolder.INSTANCE;
    }

    /**
     * 获取用户userSwitch
     *
     * @return
     */
    public long getUserSwitch() {
        return userSwitch;
    }

    public void setUserSwitch(long userSwitch) {
        this.userSwitch = userSwitch;
    }

    public double getBottomHeight() {
        return bottomHeight;
    }

    public void setBottomHeight(double bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public boolean isShowExpandSwitch() {
        return showExpandSwitch;
    }

    public void setShowExpandSwitch(boolean showExpandSwitch) {
        this.showExpandSwitch = showExpandSwitch;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * isSwitchAppId is recomputed on every call and is true only when a non-empty id was stored
     * and the new one differs. For example, null then "a" gives false, "a" then "b" gives true,
     * and "b" then "b" gives false again. The cached extr JSON is cleared so that
     * getSendMessageExtr rebuilds it with the new id.
     */
    public void setAppId(String appId) {
        if (!TextUtils.isEmpty(this.mAppId) && !TextUtils.equals(this.mAppId, appId)) {
            isSwitchAppId = true;
        } else {
            isSwitchAppId = false;
        }
        this.mAppId = appId;
        sendMessageExtr = null;
    }

    /**
     * Keeps the raw id in serverid and a JSON form, e.g. {"serverId":"12"}, in mServerId, which
     * getConnectServerId returns. With a null id the object stays empty, because org.json's put
     * with a null value removes the key.
     */
    public void setServerId(String serverId) {
        this.serverid = serverId;
        JSONObject serverIdObject = new JSONObject();
        try {
            serverIdObject.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mServerId = serverIdObject.toString();
    }

    public String getConnectServerId() {
        return mServerId;
    }

    public String getServerid() {
        return serverid;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.mGameVersion = gameVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Same switch rule as setAppId, applied to isSwitchLanguage; no cache is cleared here.
     */
    public void setLanguage(String language) {
        if (!TextUtils.isEmpty(this.mLanguage) && !TextUtils.equals(this.mLanguage, language)) {
            isSwitchLanguage = true;
        } else {
            isSwitchLanguage = false;
        }
        this.mLanguage = language;
    }

    /**
     * 获取发送消息的extr json字符串
     * @return
     */
    public String getSendMessageExtr(){
        // Built from the app id at the first call and reused until setAppId clears it. A null app
        // id yields "{}".
        if (TextUtils.isEmpty(sendMessageExtr)) {
            try {
                JSONObject result = new JSONObject();
                result.put("appId", mAppId);
                sendMessageExtr = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendMessageExtr;
    }

    /**
     * get userID of game
     *
     * @return
     */
    public String getGameUid() {
        return mGameUid;
    }

    /**
     * set userID of game, used by game developer
     *
     * @param gameUid
     */
    public void setGameUid(String gameUid) {
        // Same switch rule as setAppId: isSwitchGameUid is true only when a non-empty previous uid
        // differs from the new one.
        if (!TextUtils.isEmpty(this.mGameUid) && !TextUtils.equals(this.mGameUid, gameUid)) {
            isSwitchGameUid = true;
        } else {
            isSwitchGameUid = false;
        }
        this.mGameUid = gameUid;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }
}
