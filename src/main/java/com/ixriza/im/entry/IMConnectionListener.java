/*
 * status takes the codes listed above, and message carries text that goes with the status.
 */
package com.ixriza.im.entry;

/**
 * The connection status: 1 connected, -1 unconnected, -2 disconnected, -3 rejected, -4 server
 * down, -5 token incorrect, -6 key mismatch, -7 kicked, -8 auth failed.
 */
public interface IMConnectionListener {
    void onConnectionStatusChanged(int status, String message);
}
