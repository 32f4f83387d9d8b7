/*
 * Plain public fields: page is 0 and targetId is null when unset.
 */
package com.ixriza.im.chat.push;

/**
 * A push notification's IM payload: the page to open and its target.
 */
public class PushContent {
    public int page;
    public String targetId;
}
