/*
 * An eagerly created, stateless singleton. Its login just forwards the activity to LoginManager's
 * login, so it behaves exactly as that call does.
 */
package com.ixriza.sdk.user.hikitsugi;

import android.app.Activity;

import com.ixriza.sdk.user.base.LoginManager;

/**
 * Account hand-over login. The hand-over module is not in this SDK, so its login is the SDK's own.
 */
public class HikitsugiManager {
    private static final HikitsugiManager INSTANCE = new HikitsugiManager();

    public static HikitsugiManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginManager.getInstance().login(activity);
    }
}
