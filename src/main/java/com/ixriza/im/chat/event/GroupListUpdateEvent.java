/*
 * The constructor stores the list reference it is given, without a copy, in a public final field.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/** Posted on EventBus with the user's groups as the chat server listed them. */
public class GroupListUpdateEvent {
    public final List<GroupInfo> groups;

    public GroupListUpdateEvent(List<GroupInfo> groups) {
        this.groups = groups;
    }
}
