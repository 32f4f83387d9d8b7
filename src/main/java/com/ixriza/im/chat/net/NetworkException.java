/*
 * A checked exception, so callers must catch or declare it; the message goes to Exception's
 * getMessage, while code and fromServer are fixed at construction.
 */
package com.ixriza.im.chat.net;

/**
 * An IM server request that failed: the server's code and message; fromServer tells an answered
 * refusal from a request that got no answer.
 */
public class NetworkException extends Exception {
    private final String code;
    private final boolean fromServer;

    public NetworkException(String code, String message, boolean fromServer) {
        super(message);
        this.code = code;
        this.fromServer = fromServer;
    }

    public String getCode() {
        return code;
    }

    public boolean isFromServer() {
        return fromServer;
    }
}
