/*
 * Mirrors GroupInfo without its speaking rules, with the target renamed groupId.
 */
package com.ixriza.im.entry;

/**
 * A group as Unity gets it.
 */
public class IMGroupInfo {
    public String groupId;
    public String name;
    public String extra;
    public int memberCount;
}
