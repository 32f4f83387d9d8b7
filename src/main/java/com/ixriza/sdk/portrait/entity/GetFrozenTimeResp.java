/*
 * Carries one value read from the avatar server; frozenTime stays 0 unless the response fills it.
 */
package com.ixriza.sdk.portrait.entity;

/**
 * Until when an avatar URL cannot be reported again.
 */
public class GetFrozenTimeResp {
    /** Milliseconds since the epoch. */
    private long frozenTime;

    public long getFrozenTime() {
        return frozenTime;
    }
}
