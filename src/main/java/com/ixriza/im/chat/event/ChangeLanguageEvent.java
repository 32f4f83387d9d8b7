package com.ixriza.im.chat.event;

/**
 * Posted on EventBus once the IM server has switched the user's language.
 */
public class ChangeLanguageEvent {
}
