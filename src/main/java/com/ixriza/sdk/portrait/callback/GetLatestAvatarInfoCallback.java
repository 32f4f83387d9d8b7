/*
 * Receives the latest avatar info response, or an error code through onError.
 */
package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;

public interface GetLatestAvatarInfoCallback extends BaseCallback {

    void onSuccess(GetLatestAvatarInfoResp resp);
}
