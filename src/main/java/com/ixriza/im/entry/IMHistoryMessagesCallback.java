package com.ixriza.im.entry;

import java.util.List;

/**
 * Receives a loaded page of history, already flattened into IMMessages.
 */
public interface IMHistoryMessagesCallback {
    void onMessagesLoaded(List<IMMessage> messages);
}
