/*
 * Turns a stored AccountInfo into the user view the game receives. parse copies the identity
 * fields and the guest flag. It then builds bindPlatforms from every non-empty login name, tagging
 * each with its IxriZaBindPlatform code and a lowercase platform name.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the game sees it; empty when nobody is logged in.
 */
public class IxriZaUserInfo {
    private String userId;
    private String sessionId;
    private String userType;
    private String name;
    private String mobile;
    private String image;
    private boolean guest;
    /**
     * Starts empty and only add appends to it, so it is never null, even when nobody is logged in.
     */
    private List<IxriZaBindPlatform> bindPlatforms = new ArrayList<>();

    public static IxriZaUserInfo parse(AccountInfo accountInfo) {
        IxriZaUserInfo info = new IxriZaUserInfo();
        // With no account the result has null strings, guest false and an empty list, not a null
        // object, so the game need not null-check it.
        if (accountInfo == null) {
            return info;
        }
        info.userId = accountInfo.getUserId();
        info.sessionId = accountInfo.getSessionId();
        info.userType = accountInfo.getUserType();
        info.name = accountInfo.getName();
        info.mobile = accountInfo.getMobile();
        info.image = accountInfo.getImage();
        info.guest = accountInfo.isGuest();
        // The email binding uses name, the same field hasBoundEmail tests. The list keeps this
        // order: an account with name, googleName and twitterName set gives codes 0, 10 and 12, in
        // that order.
        info.add(IxriZaBindPlatform.EMAIL, "email", accountInfo.getName());
        info.add(IxriZaBindPlatform.MOBILE, "mobile", accountInfo.getMobile());
        info.add(IxriZaBindPlatform.FACEBOOK, "facebook", accountInfo.getFacebookName());
        info.add(IxriZaBindPlatform.WECHAT, "wechat", accountInfo.getWechatName());
        info.add(IxriZaBindPlatform.QQ, "qq", accountInfo.getQqName());
        info.add(IxriZaBindPlatform.GOOGLE, "google", accountInfo.getGoogleName());
        info.add(IxriZaBindPlatform.INSTAGRAM, "instagram", accountInfo.getInstagramName());
        info.add(IxriZaBindPlatform.TWITTER, "twitter", accountInfo.getTwitterName());
        return info;
    }

    private void add(int code, String platform, String userName) {
        // Null and empty names are skipped, so a platform that is not bound never appears in the
        // list.
        if (!TextUtils.isEmpty(userName)) {
            bindPlatforms.add(new IxriZaBindPlatform(code, platform, userName));
        }
    }

    public String getUserId() { return userId; }
    public String getSessionId() { return sessionId; }
    public String getUserType() { return userType; }
    public String getName() { return name; }
    public String getMobile() { return mobile; }
    public String getImage() { return image; }
    public boolean isGuest() { return guest; }
    public List<IxriZaBindPlatform> getBindPlatforms() { return bindPlatforms; }
}
