package com.ixriza.im.entry;

/**
 * Receives one group's info once it has been fetched.
 */
public interface IMGroupInfoListener {
    void onGroupInfoFetched(IMGroupInfo groupInfo);
}
