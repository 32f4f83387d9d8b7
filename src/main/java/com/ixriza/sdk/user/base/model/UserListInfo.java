/*
 * Holds one remembered account's login time, user id, name, and its mobile in both masked and sent
 * form, with plain accessors.
 */
package com.ixriza.sdk.user.base.model;

/**
 * One account of the recently logged-in list (UserLoginCacheManager), kept as JSON.
 */
public class UserListInfo {
    private long logintime;
    private String userid;
    private String name;
    private String mobile;
    /**
     * The mobile in the form the SDK sends it, kept beside the masked mobile that the list shows.
     */
    private String encryptMobile;

    public long getLogintime() { return logintime; }
    public void setLogintime(long logintime) { this.logintime = logintime; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEncryptMobile() { return encryptMobile; }
    public void setEncryptMobile(String encryptMobile) { this.encryptMobile = encryptMobile; }
}
