/*
 * Carries the avatar server's answer to an upload, readable only through its getters. The two URL
 * fields start as empty strings, so a response that leaves them unset gives "" rather than null.
 * The numeric fields stay 0 when absent.
 */
package com.ixriza.sdk.portrait.entity;

/**
 * The avatar server's answer to an upload. Its field names are the keys Unity gets with 1403.
 */
public class SubmitAvatarResp {
    /** Full URL of the uploaded avatar. */
    private String avatarUrl = "";
    /** The avatar's path on the image host (see IxriZaAvatar.getAvatarUrl). */
    private String avatarOriginalUrl = "";
    /** Review status, see GetLatestAvatarInfoResp. */
    private int status;
    /** Upload time, milliseconds since the epoch. */
    private long uploadTime;
    /** How many of the player's avatars were frozen after reports. */
    private int frozenTimes;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatarOriginalUrl() {
        return avatarOriginalUrl;
    }

    public int getStatus() {
        return status;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getFrozenTimes() {
        return frozenTimes;
    }
}
