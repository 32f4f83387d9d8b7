/*
 * The ordinals are the status numbers that IMMessage and the JSON carry, so reordering these
 * constants changes every stored and sent value.
 */
package com.ixriza.im.client.message.core;

/**
 * Sending, Sent and Send_Failure are the states of a sent message; Unread, Readed and Played those
 * of a received one (Played for a voice message that was listened to).
 */
public enum MessageStatus {
    Sending,
    Sent,
    Send_Failure,
    Unread,
    Readed,
    Played
}
