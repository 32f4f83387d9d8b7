/*
 * Forwards straight to OneMTFAQ.showMyIssues with the same activity and entry; nothing is checked
 * or changed here.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.entry.OneMTFAQ;

/**
 * The FAQ and support pages as the account screens open them.
 */
public class SocialProvider {

    /** The player's support tickets ("my issues"), opened from the given entry of the screens. */
    public static void openMyIssues(Activity activity, String entry) {
        OneMTFAQ.showMyIssues(activity, entry);
    }
}
