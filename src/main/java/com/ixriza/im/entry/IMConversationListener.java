/*
 * Receives the conversations that changed, were added or were removed, each as a list.
 */
package com.ixriza.im.entry;

import java.util.List;

public interface IMConversationListener {
    void onConversationChanged(List<IMConversation> conversations);

    void onConversationAdded(List<IMConversation> conversations);

    void onConversationRemoved(List<IMConversation> conversations);
}
