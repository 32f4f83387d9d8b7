package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

/**
 * Google login and Play Games for IxriZaAccount. The Google module is not in the build yet: its
 * login fails and no achievement can be unlocked.
 */
public class GoogleAchievementHelper {
    private static OnGoogleBindListener bindListener;
    private static OnGoogleLoginListener loginListener;

    public static void login(Activity activity, IUserPlatformLoginListener listener) {
        listener.onLoginFail();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean isAchievementUnlockable() {
        return false;
    }

    public static void unlockAchievement(String achievementId) {
    }

    public static void incrementAchievement(String achievementId, int counts) {
    }

    public static void viewAchievementInfo() {
    }

    public static void showVideoOverlay() {
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        bindListener = listener;
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        loginListener = listener;
    }
}
