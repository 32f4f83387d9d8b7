/*
 * Result of a platform login: cancelled, failed, or succeeded with an account.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

public interface IUserPlatformLoginListener {
    void onLoginCancel();

    void onLoginFail();

    void onLoginSuccess(AccountInfo accountInfo);
}
