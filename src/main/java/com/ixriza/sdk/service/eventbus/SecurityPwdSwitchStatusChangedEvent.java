package com.ixriza.sdk.service.eventbus;

/**
 * Posted on the EventBus by SecurityPwdManager.
 */
public class SecurityPwdSwitchStatusChangedEvent {
}
