/*
 * A bare success, or a failure described by a message string.
 */
package com.ixriza.im.entry;

public interface IMBasicCallback {
    void onSuccess();

    void onFailure(String errorMsg);
}
