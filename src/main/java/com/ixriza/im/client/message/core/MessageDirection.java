/*
 * Ordinals are IMMessage.direction: Send is 0 and Receive is 1.
 */
package com.ixriza.im.client.message.core;

public enum MessageDirection {
    Send,
    Receive
}
