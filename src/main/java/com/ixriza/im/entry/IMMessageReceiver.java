package com.ixriza.im.entry;

import java.util.List;

/**
 * New messages and changes to known ones arrive through separate calls, each as a list.
 */
public interface IMMessageReceiver {
    void onReceivedMessage(List<IMMessage> messages);

    void onMessageUpdated(List<IMMessage> messages);
}
