/*
 * Opens the close-security-password-by-email route through RouteUtil over the activity it was
 * created with.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Shows the "close_security_pwd_by_email" screen over the activity.
 */
public class CloseSecurityPwdByEmailDialog {
    private final Activity activity;

    private CloseSecurityPwdByEmailDialog(Activity activity) {
        this.activity = activity;
    }

    public static CloseSecurityPwdByEmailDialog create(Activity activity) {
        return new CloseSecurityPwdByEmailDialog(activity);
    }

    public void show() {
        // Each call opens the route again, with no arguments and true as RouteUtil.open's last
        // flag; nothing here tracks whether the screen is already open.
        RouteUtil.open(activity, "close_security_pwd_by_email", null, true);
    }
}
