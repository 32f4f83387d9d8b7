/*
 * Adapts Google sign-in to the SDK's third-party account interface. Each login, register or bind
 * flow first asks GoogleAuthHelper to sign in, then sends the returned auth code with identify
 * type "gg" to the matching user API. The account result comes back through a
 * UserAccountSubscriber, and a successful result is stored with saveSessionAndUserHistory before
 * any listener or callback runs. The single instance holds a preference store, the optional login
 * and bind listeners that several flows read, and the Play client id, which setGooglePlayClientId
 * stores here and forwards to the helper. Achievement and overlay calls go straight through to
 * GoogleAuthHelper.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

//google帳號系統
public class GoogleManager extends AbsThirdPartyUserInstance {

    private static final String SP_NAME = "SdkGoogle";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GoogleManager instance;
    private SharedPrefUtil prefs;
    /**
     * Process-wide listener told of success by the remote-login, field-based login, overloaded
     * login and bind paths, but not by register.
     */
    private OnGoogleLoginListener loginListener;
    /**
     * Read only by bindWithAuthCode: it is told of every success, but of a failure only when
     * progress is shown.
     */
    private OnGoogleBindListener bindListener;
    /**
     * Preference key for the flag written by saveGoogleAuthRefused and read by
     * getGoogleAuthRefused.
     */
    private static String authRefusedKey = "GoogleAuthRefused";

    private String googlePlayClientId;

    private GoogleManager() {
        // Preferences are kept under the "SdkGoogle" name.
        prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static GoogleManager getInstance() {
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return "google";
    }

    /**
     * The userId argument is ignored; bindWithAuthCode takes the user id from AccountManager
     * instead.
     */
    @Override
    public void bind(Activity activity, String userId, boolean showProgressing, UserApiActionCallback callback) {
        bindWithGoogleGames(activity, showProgressing, callback);
    }

    @Override
    public void login(Activity activity, UserApiActionCallback callback) {
        loginWithGoogleGames(activity, callback);
    }

    @Override
    public void register(Activity activity, UserApiActionCallback callback) {
        registerWithGoogleGames(activity, callback);
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        // The listener fires only while GoogleAuthHelper reports a signed-in user, so remote
        // logins made with no Google user signed in are not passed on.
        if (loginListener != null && GoogleAuthHelper.getInstance().isSignedIn()) {
            loginListener.onLoginSuccess();
        }
    }

    /**
     * Stored in the "SdkGoogle" preferences under authRefusedKey; when nothing was saved,
     * prefs.getBoolean decides what the getter returns.
     */
    public void saveGoogleAuthRefused(boolean refused) {
        prefs.putBoolean(authRefusedKey, refused);
    }

    public boolean getGoogleAuthRefused() {
        return prefs.getBoolean(authRefusedKey);
    }

    public boolean isLoginByGoogle() {
        return GoogleAuthHelper.getInstance().isSignedIn();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleAuthHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        GoogleAuthHelper.getInstance().release();
    }

    /**
     * If sign-in fails, this only shows a toast and the callback hears nothing. A null activity
     * returns with no notice at all.
     */
    public void bindWithGoogleGames(final Activity activity, final boolean showProgressing, final UserApiActionCallback callback) {
        if (null == activity) return;
        GoogleAuthHelper.getInstance().signIn(activity, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                bindWithAuthCode(activity, authCode, showProgressing, callback);
            }

            @Override
            public void onLoginError() {
                showToast(activity, R.string.sdk_google_connection_failed_message);
            }
        });
    }

    public void loginWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if (null == activity) return;
        // Same shape as the bind flow: on a successful sign-in, the auth code is handed to
        // loginWithAuthCode.
        GoogleAuthHelper.getInstance().signIn(activity, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                loginWithAuthCode(activity, authCode, callback);
            }

            @Override
            public void onLoginError() {
                showToast(activity, R.string.sdk_google_connection_failed_message);
            }
        });
    }

    public void registerWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if (null == activity) return;
        GoogleAuthHelper.getInstance().signIn(activity, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                // The register request identifies the Google account by the auth code alone;
                // unlike bindWithAuthCode, it sends no user id.
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> args = new HashMap<>();
                        args.put("identifytype", "gg");
                        args.put("ggauthcode", authCode);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(args));
                    }
                }, new UserAccountSubscriber() {

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo info) {
                        // Order: store the session, report the registration, tell the caller, then
                        // run handleReloadGame.
                        saveSessionAndUserHistory(info);
                        reportRegister();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        // The base subscriber handles the error first, and only then is it logged
                        // through reportAuthError; the callback gets no failure call here.
                        super.onFailed(e);
                        reportAuthError(e);
                    }
                });
            }

            @Override
            public void onLoginError() {
                showToast(activity, R.string.sdk_google_connection_failed_message);
            }
        });
    }

    public void incrementAchievement(String achievementId, int deltaSteps) {
        GoogleAuthHelper.getInstance().incrementAchievement(achievementId, deltaSteps);
    }

    public void unlockAchievement(String id) {
        GoogleAuthHelper.getInstance().unlockAchievement(id);
    }

    public void showVideoOverlay() {
        GoogleAuthHelper.getInstance().showVideoOverlay();
    }

    public void displayAchievement() {
        GoogleAuthHelper.getInstance().showAchievements();
    }

    //region Listeners
    public void setOnGoogleLoginListener(OnGoogleLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public OnGoogleLoginListener getOnGoogleLoginListener() {
        return loginListener;
    }

    public void setOnGoogleBindListener(OnGoogleBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public OnGoogleBindListener getOnGoogleBindListener() {
        return bindListener;
    }
    //endregion

    // 登录结果通过 loginListener 回调
    public void loginWithGoogleGames(final Activity activity, final IUserPlatformLoginListener loginListener) {
        // A null activity fails at once instead of returning silently, so on this path the
        // caller's listener still hears back.
        if (null == activity) {
            if (loginListener != null) loginListener.onLoginFail();
            return;
        }
        // The loginListener parameter hides the field of the same name. In this flow the bare name
        // means the caller's listener, and GoogleManager.this.loginListener means the field.
        GoogleAuthHelper.getInstance().signIn(activity, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> args = new HashMap<>();
                        args.put("identifytype", "gg");
                        args.put("ggauthcode", authCode);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(args));
                    }
                }, new UserAccountSubscriber(false) {
                    // This subscriber is built with false, in the slot that bindWithAuthCode fills
                    // from showProgressing. Unlike the other login flow, a server failure here
                    // reaches the caller through onLoginFail.
                    @Override
                    protected void onFailed(Throwable e) {

                        super.onFailed(e);
                        if (loginListener != null) {
                            loginListener.onLoginFail();
                        }
                        reportAuthError(e);
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo info) {
                        saveSessionAndUserHistory(info);
                        // This path calls handleSuccessGame, where the other login and register
                        // paths call handleReloadGame.
                        handleSuccessGame();
                        if (GoogleManager.this.loginListener != null) {
                            GoogleManager.this.loginListener.onLoginSuccess();
                        }
                        // The field listener is told before the caller's listener, and only the
                        // caller's listener receives the AccountInfo.
                        if (loginListener != null) loginListener.onLoginSuccess(info);
                    }

                });
            }

            @Override
            public void onLoginError() {
                if (loginListener != null) {
                    loginListener.onLoginFail();
                }
            }

            // Of the four sign-in callbacks, only this one overrides onLoginCancel, so a cancelled
            // sign-in reaches this caller as onLoginCancel.
            @Override
            public void onLoginCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }
        });
    }

    /**
     * Called from UserGoogleModuleService.initModule; keeps the id here and passes the same value
     * to GoogleAuthHelper.
     */
    void setGooglePlayClientId(String clientId) {
        googlePlayClientId = clientId;
        GoogleAuthHelper.getInstance().setClientId(clientId);
    }

    String getGooglePlayClientId() {
        return googlePlayClientId;
    }

    /**
     * Logs the failure as an info event named accountGoogleServerAuth with the full stack trace.
     * Any error thrown while logging is caught, so the failure handler that called this keeps
     * running.
     */
    private void reportAuthError(Throwable e) {
        try {
            Map<String, String> attrs = new HashMap<>();
            attrs.put("where", "GoogleManager|reportGoogleServerAuthError");
            attrs.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("accountGoogleServerAuth", attrs);
        } catch (Throwable e1) {
            LogUtil.e(Log.getStackTraceString(e1));
        }
    }

    void bindWithAuthCode(final Activity activity, final String authCode,
                          final boolean showProgressing, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> args = new HashMap<>();
                args.put("identifytype", "gg");
                // The account being bound is the current SDK user from AccountManager, not a value
                // the caller passes in.
                args.put("userid", AccountManager.getInstance().getUserId());
                args.put("ggauthcode", authCode);
                // The security password token is added only when the user has that feature turned
                // on; server id and pay level are sent every time.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    args.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                args.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                args.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(args));
            }
        }, new UserAccountSubscriber(showProgressing) {

            // showProgressing controls callback.onStart and onComplete as well as the subscriber's
            // own flag, so a silent bind tells the callback nothing.
            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (showProgressing && callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (showProgressing && callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                reportAuthError(e);
                // A failed bind reaches bindListener only when showProgressing is true; a silent
                // bind failure goes only to the base subscriber and reportAuthError.
                if (showProgressing && GoogleManager.this.bindListener != null) {
                    GoogleManager.this.bindListener.onBindFailed();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo info) {
                // The session is saved before any listener runs. bindListener gets the user info
                // read back from AccountManager, then loginListener and UserCallbackManager are
                // told of the Google binding.
                saveSessionAndUserHistory(info);
                if (GoogleManager.this.bindListener != null) {
                    GoogleManager.this.bindListener.onBindSuccess(AccountManager.getInstance().getIxriZaUserInfo());
                }
                if (GoogleManager.this.loginListener != null) {
                    GoogleManager.this.loginListener.onLoginSuccess();
                }
                UserCallbackManager.getInstance().onUserBound(IxriZaBindPlatform.GOOGLE);
            }
        });
    }

    void loginWithAuthCode(final Activity activity, final String authCode, final UserApiActionCallback callback) {
        // Unlike the other entry points, there is no null check on activity here. The toast and
        // the IxriZaHttp call both receive it unchanged.
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> args = new HashMap<>();
                args.put("identifytype", "gg");
                args.put("ggauthcode", authCode);
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(args));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo info) {
                // The short logged-in toast appears before the session is saved and the listeners
                // and callback are notified.
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                saveSessionAndUserHistory(info);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                handleReloadGame();
            }


            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                reportAuthError(e);
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    private void showToast(final Activity activity, final int resId) {
        // Uses the application context when activity is null, so the toast still has a Context to
        // show in.
        ToastUtil.showToastLong(activity == null ? IxriZaCore.getApplicationContext() : activity, resId);

    }

}
