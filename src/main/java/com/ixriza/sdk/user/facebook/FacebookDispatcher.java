/*
 * A process-wide singleton that, on each status change, reads the current access token and only
 * logs it: logged out when there is none, otherwise the token's user id.
 */
package com.ixriza.sdk.user.facebook;

import com.facebook.AccessToken;
import com.ixriza.sdk.component.util.LogUtil;

/**
 * Tells of changes of the Facebook login on this device (logged in with a token, logged out).
 */
class FacebookDispatcher {
    private static final FacebookDispatcher INSTANCE = new FacebookDispatcher();

    static FacebookDispatcher getInstance() {
        return INSTANCE;
    }

    void dispatchStatusChanged() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        LogUtil.d("Facebook status changed: " + (token == null ? "logged out" : "logged in as " + token.getUserId()));
    }
}
