/*
 * Describes one binding the game can read: a numeric platform code, a lowercase platform name and
 * the bound user name, all fixed at construction.
 */
package com.ixriza.sdk.user.base.model;

/**
 * One way the game's account is bound, as the game reads it. Codes are those of onUserBound:
 * EMAIL 0, MOBILE 1, FACEBOOK 2, GOOGLE 10; the platforms the SDK's screens do not bind take
 * loginWithPlatform's codes: WECHAT 3, QQ 4, INSTAGRAM 11; TWITTER 12.
 */
public class IxriZaBindPlatform {
    public static final int EMAIL = 0;
    public static final int MOBILE = 1;
    public static final int FACEBOOK = 2;
    public static final int WECHAT = 3;
    public static final int QQ = 4;
    public static final int GOOGLE = 10;
    public static final int INSTAGRAM = 11;
    /**
     * The codes are not contiguous (5 to 9 are unused), so compare against these constants rather
     * than testing a range.
     */
    public static final int TWITTER = 12;

    private final int platformCode;
    private final String platformName;
    private final String userName;

    /**
     * Nothing is checked here; IxriZaUserInfo only builds one when the user name is non-empty.
     */
    public IxriZaBindPlatform(int platformCode, String platformName, String userName) {
        this.platformCode = platformCode;
        this.platformName = platformName;
        this.userName = userName;
    }

    public int getPlatformCode() { return platformCode; }
    public String getPlatformName() { return platformName; }
    public String getUserName() { return userName; }
}
