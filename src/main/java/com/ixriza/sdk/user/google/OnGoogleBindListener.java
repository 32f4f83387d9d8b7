/*
 * A public callback for a Google bind: the resulting user info, or a failure.
 */
package com.ixriza.sdk.user.google;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

public interface OnGoogleBindListener {
    void onBindSuccess(IxriZaUserInfo userInfo);

    void onBindFailed();
}
