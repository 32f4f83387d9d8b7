/*
 * Static pass-throughs: each call asks the AccountManager singleton afresh, and nothing is stored
 * here.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.user.base.AccountManager;

/**
 * The logged-in account as the SDK's other modules read it.
 */
public class AccountProvider {

    public static String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    public static String getUserId() {
        return AccountManager.getInstance().getUserId();
    }
}
