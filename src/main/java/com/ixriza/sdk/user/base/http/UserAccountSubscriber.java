/*
 * Base subscriber for requests that return an account: it parses the response data, stores the
 * account as the logged-in one, and hands the stored copy to the subclass.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * For requests answered with an account: the answer becomes the logged-in account, then
 * onParseAccountSuccess gets it.
 */
public abstract class UserAccountSubscriber extends UserHttpResultSubscriber {

    /**
     * Keeps the superclass's default behaviour for server-error toasts.
     */
    public UserAccountSubscriber() {
    }

    /** showServerErrorToast false: a refused request shows no toast (the caller tells the game). */
    public UserAccountSubscriber(boolean showServerErrorToast) {
        super(showServerErrorToast);
    }

    @Override
    protected void onSuccess(String dataJson) throws Exception {
        AccountInfo accountInfo = AccountInfo.parseAccountInfo(dataJson);
        // A null parse result is thrown as an exception, so onParseAccountSuccess is never called
        // with null.
        if (accountInfo == null) {
            throw new Exception("Server returned account info is null.");
        }
        // Subclasses receive the account returned by updateAccount, not the freshly parsed one.
        onParseAccountSuccess(AccountManager.getInstance().updateAccount(accountInfo));
    }

    protected abstract void onParseAccountSuccess(AccountInfo accountInfo);
}
