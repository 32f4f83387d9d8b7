/*
 * Identifies one chat by its type, target and line. equals and hashCode cover all three, so
 * instances with the same fields work as the same map key. ConversationType turns the numeric
 * values that callers pass back into constants.
 */
package com.ixriza.im.client.model;

import java.util.Objects;

/**
 * A chat with one user (Single) or a group (Group) on one line of the chat server.
 */
public class Conversation {
    public ConversationType type;
    public String target;
    public int line;

    public Conversation() {
    }

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }

    /**
     * False as well when type is null.
     */
    public boolean isGroup() {
        return type == ConversationType.Group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation that = (Conversation) o;
        return line == that.line && type == that.type && Objects.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, target, line);
    }

    /**
     * The value of a type is its ordinal: callers send either.
     */
    public enum ConversationType {
        Single,
        Group;

        public int getValue() {
            return ordinal();
        }

        /** The type of a value, or null for an unknown one. */
        public static ConversationType type(int value) {
            // Maps a value by bounds check: 1 gives Group, while 2 or -1 gives null instead of an
            // exception.
            return value >= 0 && value < values().length ? values()[value] : null;
        }
    }
}
