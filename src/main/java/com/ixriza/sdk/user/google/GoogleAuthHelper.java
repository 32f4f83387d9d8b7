/*
 * A single shared instance holds the client id and at most one waiting sign-in callback. signIn
 * stores the callback and launches the sign-in intent. The activity must forward its result to
 * onActivityResult, which takes the callback and clears it before answering. The achievement and
 * video calls look up the last signed-in account on every call and do nothing when there is none
 * or no game activity.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Google sign-in for Play Games, and Play Games for the signed-in player. A sign-in opens Google's
 * sign-in screen for a result: its answer, handed in through onActivityResult, gives the server
 * auth code (for the configured client id) that the user center turns into the account. The games
 * calls run for the player signed in last, over the game's activity.
 */
class GoogleAuthHelper {
    /**
     * Request codes that tell this helper's results apart. Only RC_SIGN_IN is answered in
     * onActivityResult, so results for the other two are dropped.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENTS = 9002;
    private static final int RC_VIDEO_OVERLAY = 9003;

    private static final GoogleAuthHelper INSTANCE = new GoogleAuthHelper();

    private String clientId;
    /**
     * Set by signIn and cleared by onActivityResult or release, so each callback hears at most one
     * answer.
     */
    private OnAuthCallBack pendingCallBack;

    static GoogleAuthHelper getInstance() {
        return INSTANCE;
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** Opens the sign-in screen; the callback gets its answer (a later sign-in replaces it). */
    void signIn(Activity activity, OnAuthCallBack callBack) {
        // Without a client id no server auth code can be requested, so the callback gets an error
        // at once and no screen opens.
        if (TextUtils.isEmpty(clientId)) {
            LogUtil.e("Google sign-in: no googlePlayClientId, the Google module was not set up");
            callBack.onLoginError();
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(clientId).build();
        // Stored before the screen starts, so the answer has a callback waiting.
        pendingCallBack = callBack;
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnAuthCallBack callBack = pendingCallBack;
        // Results for other request codes are ignored, as are results arriving after release or
        // after an earlier answer.
        if (requestCode != RC_SIGN_IN || callBack == null) {
            return;
        }
        // Cleared before calling back, so a callback that starts a new sign-in does not have its
        // new callback wiped afterwards.
        pendingCallBack = null;
        try {
            // getResult throws ApiException when the sign-in failed, sending control to the catch
            // below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // A sign-in that returns no server auth code counts as an error, since the code is
            // what success hands on.
            if (account == null || TextUtils.isEmpty(account.getServerAuthCode())) {
                callBack.onLoginError();
            } else {
                callBack.onLoginSuccess(account.getServerAuthCode());
            }
        } catch (ApiException e) {
            // A user who backs out gets onLoginCancel; every other status code is logged and
            // reported as an error.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callBack.onLoginCancel();
            } else {
                LogUtil.e("Google sign-in failed: " + e.getStatusCode());
                callBack.onLoginError();
            }
        }
    }

    boolean isSignedIn() {
        // Reads only the locally cached last account, so it answers synchronously from device
        // state.
        return GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext()) != null;
    }

    /** A sign-in answer that arrives afterwards reaches no one. */
    void release() {
        pendingCallBack = null;
    }

    void unlockAchievement(String id) {
        AchievementsClient achievements = achievements();
        if (achievements != null) {
            achievements.unlock(id);
        }
    }

    void incrementAchievement(String id, int steps) {
        AchievementsClient achievements = achievements();
        if (achievements != null) {
            achievements.increment(id, steps);
        }
    }

    void showAchievements() {
        AchievementsClient achievements = achievements();
        if (achievements != null) {
            // The intent arrives asynchronously, so startForResult checks the activity again in
            // case it has finished by then.
            achievements.getAchievementsIntent().addOnSuccessListener(intent -> startForResult(intent, RC_ACHIEVEMENTS));
        }
    }

    void showVideoOverlay() {
        GoogleSignInAccount account = player();
        if (account != null) {
            Games.getVideosClient(IxriZaCore.getGameActivity(), account).getCaptureOverlayIntent()
                    .addOnSuccessListener(intent -> startForResult(intent, RC_VIDEO_OVERLAY));
        }
    }

    private AchievementsClient achievements() {
        GoogleSignInAccount account = player();
        return account == null ? null : Games.getAchievementsClient(IxriZaCore.getGameActivity(), account);
    }

    /** The signed-in player, while the game has its activity set; else null (logged). */
    private GoogleSignInAccount player() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        if (account == null || IxriZaCore.getGameActivity() == null) {
            LogUtil.e("Play Games: no signed-in player or no game activity");
            return null;
        }
        return account;
    }

    private void startForResult(Intent intent, int requestCode) {
        Activity activity = IxriZaCore.getGameActivity();
        // A finishing or missing activity gets no new screen, and the request is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
