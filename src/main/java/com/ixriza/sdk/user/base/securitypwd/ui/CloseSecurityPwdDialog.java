/*
 * Opens the close-security-password route through RouteUtil over the activity it was created with.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Shows the "close_security_pwd" screen over the activity.
 */
public class CloseSecurityPwdDialog {
    private final Activity activity;

    private CloseSecurityPwdDialog(Activity activity) {
        this.activity = activity;
    }

    public static CloseSecurityPwdDialog create(Activity activity) {
        return new CloseSecurityPwdDialog(activity);
    }

    public void show() {
        // Each call opens the route again, with no arguments and true as the last flag; nothing
        // here tracks whether it is already open.
        RouteUtil.open(activity, "close_security_pwd", null, true);
    }
}
