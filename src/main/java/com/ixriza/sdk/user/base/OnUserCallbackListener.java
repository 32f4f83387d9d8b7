/*
 * Callback interface that delivers user-account events: login success, cancel and failure,
 * binding, reload, info changes with a status code, and hikitsugi login failures.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

public interface OnUserCallbackListener {

    int USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED = 1;

    void onUserLoginSuccess(IxriZaUserInfo userInfo);

    void onUserLoginCancel();

    void onUserLoginFailed();

    void onUserBound(int bindType);

    void onUserReload();

    void onUserInfoChanged(int statusCode,IxriZaUserInfo userInfo);

    void onHikitsugiLoginFailed(int errCode, String errMsg);
}
