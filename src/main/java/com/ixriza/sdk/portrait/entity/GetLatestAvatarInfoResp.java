/*
 * Carries two values read from the avatar server; nothing here sets them, so both stay 0 unless
 * the response fills them.
 */
package com.ixriza.sdk.portrait.entity;

/**
 * The review state of the player's latest avatar.
 */
public class GetLatestAvatarInfoResp {
    /** 0 = no avatar uploaded, 1 = in review, 2 = frozen after reports. */
    private int status;
    /** Upload time, milliseconds since the epoch; 0 without an avatar. */
    private long uploadTime;

    public int getStatus() {
        return status;
    }

    public long getUploadTime() {
        return uploadTime;
    }
}
