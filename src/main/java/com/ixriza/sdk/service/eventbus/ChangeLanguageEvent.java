package com.ixriza.sdk.service.eventbus;

/**
 * Posted on EventBus when the game's language changes.
 */
public class ChangeLanguageEvent {
}
