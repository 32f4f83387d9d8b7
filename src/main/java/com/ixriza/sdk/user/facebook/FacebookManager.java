package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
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

/**
 * Registers Facebook as a third-party account platform for the SDK. Login, register and bind each
 * start FacebookApi's login; when a token arrives it is sent to the SDK's user service with
 * identifytype "fb" and fbaccesstoken, run through IxriZaHttp and handled by a
 * UserAccountSubscriber. Success saves the session and user history before the caller is told;
 * failures keep the subscriber's base handling and are logged by reportAuthError. The host must
 * forward activity results to onActivityResult, or the Facebook outcome never reaches these
 * listeners. The class is a lazily created singleton guarded by instanceLock.
 */
public class FacebookManager extends AbsThirdPartyUserInstance {

    private static volatile FacebookManager instance = null;
    private final static Object instanceLock = new Object();

    private FacebookManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once built, and the second
     * check stops two threads that both saw null from creating two instances.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }

        return instance;
    }

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public void login(Activity activity, UserApiActionCallback callback) {
        loginWithFacebook(activity, callback);
    }

    @Override
    public void register(Activity activity, UserApiActionCallback callback) {
        registerWithFacebook(activity, callback);
    }

    @Override
    public void bind(Activity activity, String userId, boolean showFailedToast, UserApiActionCallback callback) {
        // Delegates with the activity, user id and callback only.
        bindWithFacebook(activity, userId, callback);
    }

    /**
     * Must be called from the hosting Activity's onActivityResult so the Facebook login result
     * reaches the SDK's callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookApi.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when the Facebook SDK holds a current access token; it does not reflect this SDK's
     * server session.
     */
    public boolean isLogin() {
        return FacebookApi.getInstance().isLoggedIn();
    }

    /**
     * A null activity returns without calling the callback. A Facebook error shows a long toast;
     * success exchanges the token for an account.
     */
    public void loginWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }

        FacebookApi.getInstance().startLogin(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginError() {
                showConnectionError(activity, R.string.sdk_facebook_connection_failed_message);
            }

            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // Request body for the login endpoint: the platform tag plus the Facebook
                        // token.
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("identifytype", "fb");
                        maps.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(maps));
                    }
                }, new UserAccountSubscriber() {

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Order matters: the session and history are saved before
                        // callback.onSuccess, so the caller sees the new account, and
                        // handleReloadGame runs last.
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                        saveSessionAndUserHistory(accountInfo);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        // super.onFailed keeps the subscriber's base failure handling; the error
                        // is then logged for diagnosis.
                        super.onFailed(e);
                        reportAuthError(e);
                    }

                    @Override
                    public void doOnStart() {
                        // The base hook runs first, then the caller's callback learns the request
                        // has started; doOnComplete mirrors this at the end.
                        super.doOnStart();
                        if(callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if(callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Overload for platform login listeners: every outcome, including a null activity and a
     * cancel, is mapped to the listener, and no toast is shown. Success ends with
     * handleSuccessGame rather than handleReloadGame.
     */
    public void loginWithFacebook(final Activity activity, final IUserPlatformLoginListener loginListener) {
        if (activity == null) {
            if (loginListener != null) {
                loginListener.onLoginFail();
            }
            return;
        }

        FacebookApi.getInstance().startLogin(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }

            @Override
            public void onLoginError() {
                if (loginListener != null) {
                    loginListener.onLoginFail();
                }
            }

            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("identifytype", "fb");
                        maps.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(maps));
                    }
                }, new UserAccountSubscriber(false) {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // The session is saved and handleSuccessGame runs before the listener
                        // receives the account.
                        saveSessionAndUserHistory(accountInfo);
                        handleSuccessGame();
                        if(loginListener != null) {
                            loginListener.onLoginSuccess(accountInfo);
                        }
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        // The listener is told of the failure before the error is logged.
                        super.onFailed(e);
                        if (loginListener != null) {
                           loginListener.onLoginFail();
                        }
                        reportAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * Same flow as loginWithFacebook but calls the register endpoint; success shows the
     * registration toast and calls reportRegister before the callback.
     */
    public void registerWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        FacebookApi.getInstance().startLogin(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginError() {
                showConnectionError(activity, R.string.sdk_facebook_connection_failed_message);
            }

            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("identifytype", "fb");
                        maps.put("fbaccesstoken", accessToken);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(maps));
                    }
                }, new UserAccountSubscriber() {

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        saveSessionAndUserHistory(accountInfo);
                        reportRegister();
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
                    public void doOnStart() {
                        super.doOnStart();
                        if(callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if(callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Links a Facebook account to userId. On success the session is saved and UserCallbackManager
     * is told of the FACEBOOK binding; the callback here only gets onStart and onComplete, never
     * onSuccess.
     */
    public void bindWithFacebook(final Activity activity, final String userId, final UserApiActionCallback callback) {
        if (activity == null) {
            return;
        }
        FacebookApi.getInstance().startLogin(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginError() {
                showConnectionError(activity, R.string.sdk_facebook_connection_failed_message);
            }

            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("identifytype", "fb");
                        maps.put("userid", userId);
                        maps.put("fbaccesstoken", accessToken);
                        // 用户启用安全密码时附带安全密码令牌
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            maps.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        // 绑定区服账号所需字段
                        maps.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                        maps.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(maps));
                    }
                }, new UserAccountSubscriber() {

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        saveSessionAndUserHistory(accountInfo);
                        UserCallbackManager.getInstance().onUserBound(IxriZaBindPlatform.FACEBOOK);
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportAuthError(e);
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if(callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if(callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Status observers are notified even if no Facebook session existed.
     */
    public void logout() {
        FacebookApi.getInstance().logoutFromFacebook();
    }

    /**
     * After this, results of a login still in progress are no longer delivered to any listener.
     */
    public void release() {
        FacebookApi.getInstance().clearListener();
    }

    private void reportAuthError(Throwable e) {
        // The nested try keeps a failure while logging from escaping into the subscriber's failure
        // path.
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("where", "FacebookManager|reportFacebookServerAuthError");
            maps.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("accountFacebookServerAuth", maps);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Falls back to the application context when no activity is given, so the toast can still
     * show.
     */
    private void showConnectionError(Activity activity, int resId) {
        Context context = activity;
        if (context == null) {
            context = IxriZaCore.getApplicationContext();
        }
        ToastUtil.showToastLong(context, resId);
    }

}
