/*
 * Receives the frozen-time response, or an error code through onError.
 */
package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.GetFrozenTimeResp;

public interface OnGetFrozenTimeCallback extends BaseCallback {

    void onSuccess(GetFrozenTimeResp resp);
}
