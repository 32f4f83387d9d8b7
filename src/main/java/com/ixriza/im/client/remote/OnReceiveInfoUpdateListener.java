/*
 * The ChatManager.receiveInfoUpdateListeners list holds these, and a listener is added there at
 * most once.
 */
package com.ixriza.im.client.remote;

/**
 * What the chat server tells about the user's groups and account: info updates (type 0 the user,
 * 1 a group), joining and leaving a group, a message the server refused, new group members and the
 * ban status.
 */
public interface OnReceiveInfoUpdateListener {
    void onReceiveInfoUpdate(int type, String target);

    void onReceiveJoinGroup(String target);

    /**
     * targetId and type name the conversation that the refused message was for.
     */
    void onShareMessageSendFailure(int errorCode, String targetId, int type);

    void onReceiveQuitGroup(String target);

    void onReceivePullGroupMember(String target);

    void onBannedStatus(String status);
}
