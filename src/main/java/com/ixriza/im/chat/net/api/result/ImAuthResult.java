/*
 * A plain bean with a getter and a setter for each of the three auth values and no logic of its
 * own. The line is an int, so it stays 0 until something sets it.
 */
package com.ixriza.im.chat.net.api.result;

/**
 * The IM server's auth: the chat user id, the token the chat server takes, and the line.
 */
public class ImAuthResult {
    private String uid;
    private String token;
    private int line;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }
}
