/*
 * Passes a platform login to the FacebookManager singleton and forwards every activity result to
 * it, so the answer of the Facebook login screen reaches the listener given to login.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.facebook.FacebookManager;

/**
 * Facebook login for IxriZaAccount.loginWithPlatform, and the Facebook login screen's results.
 */
public class FacebookLoginHandler {

    public static void login(Activity activity, IUserPlatformLoginListener listener) {
        FacebookManager.getInstance().loginWithFacebook(activity, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
