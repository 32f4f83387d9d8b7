package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.component.util.LogUtil;

/**
 * The FAQ and support pages as the account screens open them. The FAQ module (its own issue) opens
 * the pages; until it is in the build this only logs the request.
 */
public class SocialProvider {

    public static void openMyIssues(Activity activity, String entry) {
        LogUtil.e("openMyIssues " + entry + ": no FAQ module");
    }
}
