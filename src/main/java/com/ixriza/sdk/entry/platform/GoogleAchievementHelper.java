/*
 * Static pass-throughs to the GoogleManager singleton: login, the results its screens return,
 * achievement calls, and the bind and login listeners. All state lives in GoogleManager.
 * onActivityResult must be forwarded for a Google login to finish. The achievement calls belong
 * only to the time when isAchievementUnlockable is true.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

/**
 * Google login and Play Games for IxriZaAccount, through GoogleManager. Achievements can be
 * unlocked while a Google player is signed in.
 */
public class GoogleAchievementHelper {

    public static void login(Activity activity, IUserPlatformLoginListener listener) {
        GoogleManager.getInstance().loginWithGoogleGames(activity, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only while GoogleManager reports that the current login came through Google.
     */
    public static boolean isAchievementUnlockable() {
        return GoogleManager.getInstance().isLoginByGoogle();
    }

    public static void unlockAchievement(String achievementId) {
        GoogleManager.getInstance().unlockAchievement(achievementId);
    }

    /**
     * counts is passed on unchanged. How it adds to the achievement's progress is decided in
     * GoogleManager.
     */
    public static void incrementAchievement(String achievementId, int counts) {
        GoogleManager.getInstance().incrementAchievement(achievementId, counts);
    }

    public static void viewAchievementInfo() {
        GoogleManager.getInstance().displayAchievement();
    }

    public static void showVideoOverlay() {
        GoogleManager.getInstance().showVideoOverlay();
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        GoogleManager.getInstance().setOnGoogleBindListener(listener);
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        GoogleManager.getInstance().setOnGoogleLoginListener(listener);
    }
}
