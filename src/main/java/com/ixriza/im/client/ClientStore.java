/*
 * Holds one user's chat state in memory, with messages indexed twice: by a rising local id for all
 * of them, and by server uid once they have one. New messages enter through insert for local ones
 * or receive for delivered ones. showLast then sets the conversation's last message and time, and
 * sent later gives an outgoing message its uid. Reads copy matching entries into new lists and
 * sort them there, so callers never iterate the maps. Every removal must drop a message from both
 * indexes to keep them in step.
 */
package com.ixriza.im.client;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The client service's local store of one user, kept in memory: conversations with their last
 * message, unread count and draft, the messages by local id, and the groups and users the chat
 * server described. Every method holds the store's lock.
 */
class ClientStore {
    /**
     * Insertion-ordered, and List.sort is stable, so conversations with the same pin state and
     * time come out in the order they were first made.
     */
    private final Map<Conversation, ConversationInfo> conversations = new LinkedHashMap<>();
    /**
     * Keyed by local id, and ids only grow, so iterating the values walks messages in the order
     * they were stored, which trimByCount relies on.
     */
    private final TreeMap<Long, Message> messages = new TreeMap<>();
    /**
     * Holds only messages whose uid is above 0; each removal from messages removes here too, or
     * getByUid would return a message the pages no longer show.
     */
    private final Map<Long, Message> byUid = new HashMap<>();
    private final Map<String, GroupInfo> groups = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    /**
     * Ties on server time are broken by local id, so only the anchor itself compares equal to the
     * anchor and is left out of its page.
     */
    private static final Comparator<Message> IN_TIME = Comparator.comparingLong((Message m) -> m.serverTime)
            .thenComparingLong(m -> m.messageId);
    /**
     * Starts at 1 and clear leaves it as it is, so 0 is never a stored local id and a page from 0
     * finds no anchor.
     */
    private long nextId = 1;
    private String owner;

    /** The store is the user's who connects: another user's store is dropped first. */
    synchronized void own(String userId) {
        // The first owner, or the same user again, keeps the data; only a change of user wipes it.
        if (owner != null && !owner.equals(userId)) {
            clear();
        }
        owner = userId;
    }

    synchronized void clear() {
        conversations.clear();
        messages.clear();
        byUid.clear();
        groups.clear();
        users.clear();
    }

    /** The conversation, made (with this time) when it is not there yet. */
    synchronized ConversationInfo conversation(Conversation conversation, long timestamp) {
        ConversationInfo info = conversations.get(conversation);
        // The given time is used only on creation; later calls leave the timestamp alone, and
        // showLast raises it.
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
            info.timestamp = timestamp;
            conversations.put(conversation, info);
        }
        return info;
    }

    synchronized ConversationInfo getConversation(Conversation conversation) {
        return conversations.get(conversation);
    }

    /** Pinned ones first, then the latest first. */
    synchronized List<ConversationInfo> conversations(int[] types, int[] lines) {
        List<ConversationInfo> result = new ArrayList<>();
        for (ConversationInfo info : conversations.values()) {
            // A null array means no filter on that field, while an empty array matches nothing and
            // gives an empty list.
            if (contains(types, info.conversation.type.getValue()) && contains(lines, info.conversation.line)) {
                result.add(info);
            }
        }
        // Boolean false sorts before true, so negating isTop puts pinned ones first; negated
        // timestamps 5 and 9 become -5 and -9, so 9 comes first.
        result.sort(Comparator.comparing((ConversationInfo info) -> !info.isTop)
                .thenComparing(info -> -info.timestamp));
        return result;
    }

    synchronized void removeConversation(Conversation conversation, boolean clearMessages) {
        conversations.remove(conversation);
        if (clearMessages) {
            // An explicit iterator lets entries be removed during the walk without a
            // ConcurrentModificationException.
            for (Iterator<Message> it = messages.values().iterator(); it.hasNext(); ) {
                Message message = it.next();
                if (conversation.equals(message.conversation)) {
                    it.remove();
                    byUid.remove(message.messageUid);
                }
            }
        }
    }

    synchronized UnreadCount unread(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        return new UnreadCount(info == null ? 0 : info.unreadCount.unread);
    }

    /** Marks the conversation's received messages read and its count zero. */
    synchronized void clearUnread(Conversation conversation) {
        ConversationInfo info = conversations.get(conversation);
        if (info != null) {
            info.unreadCount = new UnreadCount();
        }
        // Messages are scanned even when the conversation has no info, so unread ones are still
        // marked read.
        for (Message message : messages.values()) {
            if (conversation.equals(message.conversation) && message.status == MessageStatus.Unread) {
                message.status = MessageStatus.Readed;
            }
        }
    }

    /** Gives the message its local id and stores it; its conversation shows it when notify. */
    synchronized Message insert(Message message, boolean notify) {
        // Any id the message had is overwritten; the third message stored gets 3.
        message.messageId = nextId++;
        messages.put(message.messageId, message);
        // Local messages not yet on the server have no uid, so they stay out of byUid until sent
        // adds them.
        if (message.messageUid > 0) {
            byUid.put(message.messageUid, message);
        }
        if (notify) {
            // Without notify the conversation is not touched and may not even be made; receive
            // passes false and updates it itself.
            showLast(message);
        }
        return message;
    }

    /**
     * Stores a message the chat server delivered unless its uid is stored already: true when it
     * is new. A received one counts as unread when it came as news (not as a page of history).
     */
    synchronized boolean receive(Message message, String self, boolean news) {
        // The check runs before any field is set, so a repeated uid leaves the stored message and
        // the counts exactly as they were.
        if (byUid.containsKey(message.messageUid)) {
            return false;
        }
        boolean mine = message.sender != null && message.sender.equals(self);
        message.direction = mine ? MessageDirection.Send : MessageDirection.Receive;
        // Own messages are Sent whatever news is. A page of history with others' messages arrives
        // already Readed and adds no unread count.
        message.status = mine ? MessageStatus.Sent : news ? MessageStatus.Unread : MessageStatus.Readed;
        insert(message, false);
        // Makes the conversation with this message's time if it is new; the last message is
        // decided only below.
        ConversationInfo info = conversation(message.conversation, message.serverTime);
        // An older message, as from a history page, is stored but does not replace the last one;
        // an equal time does replace it.
        if (info.lastMessage == null || info.lastMessage.serverTime <= message.serverTime) {
            showLast(message);
        }
        if (message.status == MessageStatus.Unread) {
            info.unreadCount = new UnreadCount(info.unreadCount.unread + 1);
        }
        return true;
    }

    /** The chat server stored a sent message under this uid and time. */
    synchronized void sent(Message message, long uid, long time) {
        // The message is indexed under its new uid, and its conversation's last message becomes
        // this one whatever its time.
        message.messageUid = uid;
        message.serverTime = time;
        message.status = MessageStatus.Sent;
        byUid.put(uid, message);
        showLast(message);
    }

    private void showLast(Message message) {
        ConversationInfo info = conversation(message.conversation, message.serverTime);
        info.lastMessage = message;
        // max keeps the conversation's time from going back when a message with an older server
        // time is shown.
        info.timestamp = Math.max(info.timestamp, message.serverTime);
    }

    synchronized Message get(long messageId) {
        return messages.get(messageId);
    }

    synchronized Message getByUid(long messageUid) {
        return byUid.get(messageUid);
    }

    /**
     * Up to count messages of the conversation in time order before (or after) the message with
     * the local id from, oldest first; without that message, the latest (or the oldest). Pages of
     * history come in after newer messages, so local ids are not in time order. withUser keeps
     * those of that sender only.
     */
    synchronized List<Message> page(Conversation conversation, long from, boolean before, int count, String withUser) {
        // A from that is not stored, 0 included, leaves anchor null, and every matching message is
        // then a candidate.
        Message anchor = messages.get(from);
        List<Message> all = new ArrayList<>();
        for (Message message : messages.values()) {
            if (conversation.equals(message.conversation) && (withUser == null || withUser.equals(message.sender))
                    && (anchor == null || IN_TIME.compare(message, anchor) * (before ? -1 : 1) > 0)) {
                all.add(message);
            }
        }
        all.sort(IN_TIME);
        // before keeps the tail, nearest the anchor: 7 candidates and count 3 give positions 4 to
        // 6; otherwise positions 0 to 2. The copy detaches the result from the working list.
        return new ArrayList<>(before ? all.subList(Math.max(0, all.size() - count), all.size())
                : all.subList(0, Math.min(count, all.size())));
    }

    /** As page, by the chat server's uid; messages not yet stored by the server are left out. */
    synchronized List<Message> pageByUid(Conversation conversation, long fromUid, boolean before, int count,
                                         String withUser) {
        List<Message> all = new ArrayList<>();
        for (Message message : messages.values()) {
            // Only server-stored messages have a uid above 0 to compare with fromUid.
            if (conversation.equals(message.conversation) && message.messageUid > 0
                    && (withUser == null || withUser.equals(message.sender))) {
                all.add(message);
            }
        }
        all.sort(Comparator.comparingLong(m -> m.messageUid));
        // Unlike page, fromUid is a bound that need not match a stored message.
        return cut(all, m -> m.messageUid, fromUid, before, count);
    }

    private interface Key {
        long of(Message message);
    }

    /**
     * Input must be sorted by key. With before, the walk starts at the end and adds each hit at
     * the front, keeping the result ascending. A from of 0 or less sets no bound: uids 10, 20, 30
     * with count 2 give 20 and 30. Otherwise the walk goes up and stops at count.
     */
    private static List<Message> cut(List<Message> sorted, Key key, long from, boolean before, int count) {
        List<Message> result = new ArrayList<>();
        if (before) {
            for (int i = sorted.size() - 1; i >= 0 && result.size() < count; i--) {
                if (from <= 0 || key.of(sorted.get(i)) < from) {
                    result.add(0, sorted.get(i));
                }
            }
        } else {
            for (int i = 0; i < sorted.size() && result.size() < count; i++) {
                if (key.of(sorted.get(i)) > from) {
                    result.add(sorted.get(i));
                }
            }
        }
        return result;
    }

    /** The newest server time among stored messages, 0 when there are none. */
    synchronized long newestTime() {
        long newest = 0;
        for (Message message : messages.values()) {
            // Stored messages without a uid, not yet on the server, are skipped.
            if (message.messageUid > 0) {
                newest = Math.max(newest, message.serverTime);
            }
        }
        return newest;
    }

    /** Drops a single chat's messages older than keepTimeMs. */
    synchronized void trimByTime(String target, long keepTimeMs) {
        // The cut-off is measured back from the device clock; a keepTimeMs of 86400000 drops
        // messages more than a day old.
        long oldest = System.currentTimeMillis() - keepTimeMs;
        for (Iterator<Message> it = messages.values().iterator(); it.hasNext(); ) {
            Message message = it.next();
            // Only non-group conversations with this target are touched; groups are trimmed by
            // count.
            if (!message.conversation.isGroup() && target.equals(message.conversation.target)
                    && message.serverTime < oldest) {
                it.remove();
                byUid.remove(message.messageUid);
            }
        }
    }

    /** Keeps the newest keepCount messages of a group. */
    synchronized void trimByCount(String target, int keepCount) {
        // Collecting first and removing afterwards avoids changing the map while its values are
        // being iterated.
        List<Message> group = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.conversation.isGroup() && target.equals(message.conversation.target)) {
                group.add(message);
            }
        }
        // The list is in local-id order, so the first size minus keepCount go: 12 messages with
        // keepCount 10 lose the two smallest ids, and a list no longer than keepCount is left
        // alone.
        for (int i = 0; i < group.size() - keepCount; i++) {
            messages.remove(group.get(i).messageId);
            byUid.remove(group.get(i).messageUid);
        }
    }

    synchronized void putGroup(GroupInfo group) {
        // A later group with the same target replaces the earlier one.
        groups.put(group.target, group);
    }

    synchronized GroupInfo getGroup(String groupId) {
        return groups.get(groupId);
    }

    synchronized void putUser(String groupId, UserInfo user) {
        // A user gets a separate entry per group, and getUser finds it only with the same group
        // id.
        users.put(groupId + "/" + user.uid, user);
    }

    synchronized UserInfo getUser(String userId, String groupId) {
        return users.get(groupId + "/" + userId);
    }

    private static boolean contains(int[] values, int value) {
        if (values == null) {
            return true;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
