/*
 * Gives user login types empty login-lifecycle hooks, plus shared steps to report a login or
 * register and to record the last login platform and type after a login.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.model.AccountInfo;

public abstract class AbstractUserInstance implements IUserInstance {
    @Override
    public void onBeforeLogin() {

    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {

    }

    @Override
    public void onRemoteLoginFailed() {

    }

    @Override
    public void onRemoteVerifySessionIdFailed(String name) {

    }

    public void reportLogin() {
        ReportProvider.reportLogin();
    }

    public void reportRegister() {
        ReportProvider.reportRegister();
    }

    /**
     * Records getName() as the last login platform unless it is hikitsugi, saves the login type
     * through the overridable saveLoginType, and then asks LoginManager to reload the game.
     * handleSuccessGame does the same without the reload.
     */
    public void handleReloadGame() {
        if (!TextUtils.equals(getName(), "hikitsugi")) {
            AccountManager.getInstance().saveLastLoginPlatform(getName());
        }
        saveLoginType();
        LoginManager.getInstance().handleGameReload();
    }

    public void handleSuccessGame() {
        if (!TextUtils.equals(getName(), "hikitsugi")) {
            AccountManager.getInstance().saveLastLoginPlatform(getName());
        }
        saveLoginType();
    }

    protected void saveLoginType(){
        LoginManager.getInstance().saveLastLoginType("passport");
    }
}
