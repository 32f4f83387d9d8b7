package com.ixriza.sdk.service.eventbus;

/**
 * Posted on the EventBus when a server config request has completed.
 */
public class ServerConfigEvent {
}
