/*
 * Opens the modify-security-password route through RouteUtil over the activity it was created
 * with.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Shows the "modify_security_pwd" screen over the activity.
 */
public class ModifySecurityPwdDialog {
    private final Activity activity;

    private ModifySecurityPwdDialog(Activity activity) {
        this.activity = activity;
    }

    public static ModifySecurityPwdDialog create(Activity activity) {
        return new ModifySecurityPwdDialog(activity);
    }

    public void show() {
        // Each call opens the route again, with no arguments and true as the last flag; nothing
        // here tracks whether it is already open.
        RouteUtil.open(activity, "modify_security_pwd", null, true);
    }
}
