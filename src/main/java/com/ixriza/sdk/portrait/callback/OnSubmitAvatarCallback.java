/*
 * Adds a success carrying SubmitAvatarResp and a progress signal, onUploading, to the shared error
 * path.
 */
package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

/**
 * Result of a pick, capture or upload: onUploading when the picture starts uploading, then
 * onSuccess or onError.
 */
public interface OnSubmitAvatarCallback extends BaseCallback {

    void onSuccess(SubmitAvatarResp resp);

    void onUploading();
}
