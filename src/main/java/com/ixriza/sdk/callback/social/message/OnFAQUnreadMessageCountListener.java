/*
 * Receives the unread count as a plain int.
 */
package com.ixriza.sdk.callback.social.message;

/**
 * The player's count of unread customer-service messages, each time the SDK reads it.
 */
public interface OnFAQUnreadMessageCountListener {

    void onUnreadMessageCountReceived(int unreadCount);
}
