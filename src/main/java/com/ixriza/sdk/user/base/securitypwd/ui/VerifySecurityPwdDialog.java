/*
 * Opens the verify-security-password route through RouteUtil over the activity it was created
 * with.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Shows the "verify_security_pwd" screen over the activity.
 */
public class VerifySecurityPwdDialog {
    private final Activity activity;

    private VerifySecurityPwdDialog(Activity activity) {
        this.activity = activity;
    }

    public static VerifySecurityPwdDialog create(Activity activity) {
        return new VerifySecurityPwdDialog(activity);
    }

    public void show() {
        // Each call opens the route again, with no arguments and true as the last flag; nothing
        // here tracks whether it is already open.
        RouteUtil.open(activity, "verify_security_pwd", null, true);
    }
}
