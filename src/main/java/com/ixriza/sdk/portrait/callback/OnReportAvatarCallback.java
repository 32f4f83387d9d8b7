/*
 * Receives a bare success for an avatar report, or an error code through onError.
 */
package com.ixriza.sdk.portrait.callback;

public interface OnReportAvatarCallback extends BaseCallback {

    void onSuccess();
}
