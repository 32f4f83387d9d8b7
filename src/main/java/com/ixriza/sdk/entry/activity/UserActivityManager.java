/*
 * Both methods open a fragment through RouteUtil.open with the same final argument, true.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Opens the account screens over the game: the user center, and the account type choice of
 * mode 1 (switch account), 2 (start a new game) or 3 (bind the account).
 */
public class UserActivityManager {

    public static void skipToUserCenterActivity(Activity activity) {
        RouteUtil.open(activity, RouteUtil.USER_CENTER_FRAGMENT, null, true);
    }

    public static void skipToSelectAccountTypeActivity(Activity activity, int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        // Mode 3 opens the bind screen; 1, 2 and any other value open the sub-login screen. In
        // both cases the mode travels in the bundle under "mode".
        RouteUtil.open(activity, mode == 3 ? RouteUtil.BIND_FRAGMENT : RouteUtil.SUB_LOGIN_FRAGMENT, bundle, true);
    }
}
