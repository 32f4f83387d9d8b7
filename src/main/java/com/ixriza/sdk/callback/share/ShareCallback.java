/*
 * Exactly one of these is called for each share.
 */
package com.ixriza.sdk.callback.share;

/**
 * A share's outcome. The failure codes are IxriZaShare's ERROR_* values.
 */
public interface ShareCallback {
    void onShareSuccess();

    void onShareFailed(int errorCode, String details);

    void onShareCancel();
}
