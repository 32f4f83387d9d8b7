/*
 * Answers an Instagram platform login with an immediate failure to the listener. Activity results
 * are ignored, because login opens no screen.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.IUserPlatformLoginListener;

/**
 * Instagram login for IxriZaAccount.loginWithPlatform. The platform's module is not in the build
 * yet, so its login fails.
 */
public class InstagramLoginHandler {

    public static void login(Activity activity, IUserPlatformLoginListener listener) {
        listener.onLoginFail();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
