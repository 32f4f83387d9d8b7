/*
 * Registered through ChatManager.addConnectionChangeListener, which ignores a listener it already
 * holds.
 */
package com.ixriza.im.client.remote;

public interface OnConnectionStatusChangeListener {
    void onConnectionStatusChange(int status);
}
