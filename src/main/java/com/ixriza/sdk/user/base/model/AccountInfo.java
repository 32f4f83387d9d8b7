/*
 * Holds the account record the user center returns and converts it to and from the JSON text that
 * is stored, using one shared Gson. SerializedName maps the server's lowercase keys onto
 * camel-case fields, and keys that are absent leave fields null, false or 0. The boolean helpers
 * work out the account's state from which names are filled in: a guest from userType, bindings
 * from non-empty email, mobile and third-party names, and isNormalUser from both.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The account the user center server answers with (login, register, bind, session check), kept
 * as JSON in SharedPreferences. name is the passport's email; mobile is the masked number and
 * encryptMobile the number as the SDK sends it.
 */
public class AccountInfo implements Cloneable {
    /**
     * Shared by parsing and serializing; Gson keeps no state between calls, so one static instance
     * serves every caller.
     */
    private static final Gson GSON = new Gson();

    @SerializedName("userid") private String userId;
    @SerializedName("sessionid") private String sessionId;
    @SerializedName("usertype") private String userType;
    @SerializedName("passportid") private String passportid;
    /**
     * No SerializedName here, so name, email, mobile and image use their field names as JSON keys.
     */
    private String name;
    private String email;
    private String mobile;
    @SerializedName("encryptmobile") private String encryptMobile;
    @SerializedName("areacode") private String areaCode;
    @SerializedName("regioncode") private String regionCode;
    private String image;
    @SerializedName("emailverified") private boolean emailVerified;
    @SerializedName("facebookname") private String facebookName;
    @SerializedName("googlename") private String googleName;
    @SerializedName("instagramname") private String instagramName;
    @SerializedName("qqname") private String qqName;
    @SerializedName("wechatname") private String wechatName;
    @SerializedName("twittername") private String twitterName;
    @SerializedName("passportcreated") private boolean passportcreated;
    @SerializedName("projectexisted") private boolean projectExisted;
    @SerializedName("validflag") private boolean validflag;
    @SerializedName("bindflag") private boolean bindflag;
    @SerializedName("lastlogintime") private long lastLoginTime;
    @SerializedName("canautologin") private boolean canAutoLogin;

    /** null for an empty or unreadable text. */
    public static AccountInfo parseAccountInfo(String json) {
        // A null or empty text means nothing has been stored, so it returns null without calling
        // Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, AccountInfo.class);
        } catch (RuntimeException e) {
            // Gson reports malformed JSON as a RuntimeException; catching it makes a bad stored
            // value read as no account instead of a crash.
            return null;
        }
    }

    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        // Null becomes an empty string, which parseAccountInfo turns back into null, so a cleared
        // account survives the round trip.
        return accountInfo == null ? "" : GSON.toJson(accountInfo);
    }

    /**
     * Object.clone copies each field; every field is a String or a primitive, so setters on the
     * copy never change the original.
     */
    @Override
    public AccountInfo clone() {
        try {
            return (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; rewrapping it spares
            // callers a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public boolean isGuest() {
        // Exact match only: a userType of null, "1" or " 01" gives false.
        return "01".equals(userType);
    }

    public boolean hasBoundEmail() {
        // Tests name, not email: the class comment says name is the passport's email, so an
        // account with email set and name empty counts as unbound.
        return !TextUtils.isEmpty(name);
    }

    public boolean hasEmailVerified() {
        // Both must hold: emailVerified true with an empty name still gives false.
        return hasBoundEmail() && emailVerified;
    }

    public boolean hasBoundMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    public boolean hasBoundOtherThirdParty() {
        // True as soon as any one of the six third-party names is non-empty.
        return !TextUtils.isEmpty(facebookName) || !TextUtils.isEmpty(googleName) || !TextUtils.isEmpty(instagramName)
                || !TextUtils.isEmpty(qqName) || !TextUtils.isEmpty(wechatName) || !TextUtils.isEmpty(twitterName);
    }

    /** Bound to some way of logging in again: email, mobile or a third party. */
    public boolean hasBoundToChannel() {
        return hasBoundEmail() || hasBoundMobile() || hasBoundOtherThirdParty();
    }

    /** A real account rather than a guest one: it can be logged into on another device. */
    public boolean isNormalUser() {
        // Example: userType "01" with an email bound gives false, and any other type with no
        // email, mobile or third-party name also gives false.
        return !isGuest() && hasBoundToChannel();
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getPassportid() { return passportid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEncryptMobile() { return encryptMobile; }
    public String getAreaCode() { return areaCode; }
    public String getRegionCode() { return regionCode; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getFacebookName() { return facebookName; }
    public String getGoogleName() { return googleName; }
    public String getInstagramName() { return instagramName; }
    public String getQqName() { return qqName; }
    public String getWechatName() { return wechatName; }
    public String getTwitterName() { return twitterName; }
    public boolean isPassportcreated() { return passportcreated; }
    public boolean isProjectExisted() { return projectExisted; }
    public boolean isValidflag() { return validflag; }
    public boolean isBindflag() { return bindflag; }
    public long getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public boolean isCanAutoLogin() { return canAutoLogin; }
    public void setCanAutoLogin(boolean canAutoLogin) { this.canAutoLogin = canAutoLogin; }
}
