/*
 * Contract for a login strategy: each implementation has a name and is told before a login, after
 * the server accepts or refuses one, and when a session check fails.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * One way of logging in (passport email or mobile, a third-party platform). UserInstanceManager
 * tells every registered instance about the login's steps.
 */
public interface IUserInstance {
    String getName();

    void onBeforeLogin();

    void onRemoteLoginSuccess(AccountInfo accountInfo);

    void onRemoteLoginFailed();

    void onRemoteVerifySessionIdFailed(String name);
}
