/*
 * Wraps the Facebook SDK login in a lazily created singleton that runs a read-permission login,
 * passes the activity result into its CallbackManager, and reports the outcome to a single stored
 * listener. startLogin shows a dialog and wraps the caller's listener in DialogHidingListener, so
 * each cancel, error or success hides it before forwarding. The host must pass activity results to
 * handleActivityResult, which feeds only the Login request code to callbackManager; that fires the
 * callback registered in registerLoginCallback. loginListener and callbackManager are shared
 * between these steps, and FacebookDispatcher is told of status changes on logout and on login
 * success.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.BaseApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookApi extends BaseApi {

    private static final String TAG = FacebookApi.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile FacebookApi instance = null;
    private String accessToken = null;
    private OnFacebookLoginListener loginListener = null;
    private CallbackManager callbackManager;

    /**
     * 授权类型
     */
    private static List<String> READ_PERMISSIONS = new ArrayList<>();

    static {
        READ_PERMISSIONS.add("email");
        READ_PERMISSIONS.add("public_profile");
    }

    private FacebookApi() {
        super();
    }

    public static FacebookApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    /**
     * The status change is dispatched even when logOutOfFacebook returned early because no token
     * existed.
     */
    void logoutFromFacebook() {
        logOutOfFacebook();
        //通知用户状态改变
        FacebookDispatcher.getInstance().dispatchStatusChanged();
    }

    /**
     * 注销Facebook
     */
    private void logOutOfFacebook() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        LoginManager.getInstance().logOut();
    }

    private class LogoutCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse graphResponse) {
            LoginManager.getInstance().logOut();
            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }

    /**
     * With the listener gone, the registered callback finds null and does nothing, so a login
     * still in flight neither hides the dialog nor reaches the caller.
     */
    void clearListener() {
        this.loginListener = null;
    }

    /**
     * init facebook callback manager
     */
    void createCallbackManager() {
        // A creation failure is only logged; callbackManager stays null and registerLoginCallback
        // creates it again on the next login.
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            try {
                Map<String, String> maps = new HashMap<>();
                maps.put("where", "FacebookApi|initFacebookApi");
                maps.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountFacebookAuth", maps);
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        }
    }

    boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * 开始授权登录
     */
    private void startLoginFlow(Activity activity) {
        // A null activity starts nothing and calls no listener. The callback is registered before
        // the login starts so the result has somewhere to go.
        if (activity != null) {
            registerLoginCallback(activity);
            LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
        }
    }

    /**
     * 回调授权结果
     */
    private void registerLoginCallback(Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored and the status dispatched before the emptiness check; an
                // empty token string ends on the error path instead of onLoginSuccess.
                accessToken = loginResult.getAccessToken().getToken();
                FacebookDispatcher.getInstance().dispatchStatusChanged();

                if (!TextUtils.isEmpty(accessToken)) {
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(accessToken);
                    }
                } else {
                    notifyLoginError();
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // An authorization failure drops any current session and is reported as a fatal
                // config error; other errors are logged as info. Both paths then notify the
                // listener of an error.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    reportConfigError((FacebookAuthorizationException) exception);
                } else {
                    try {
                        // Capacity 4 with load factor 1 holds the two entries without resizing.
                        Map<String, String> maps = new HashMap<>(4, 1);
                        maps.put("where", "FacebookApi|initLoginManager|onError");
                        maps.put("exception", Log.getStackTraceString(exception));
                        IxriZaLogger.logInfo("accountFacebookAuth", maps);
                    } catch (Throwable e) {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                }
                notifyLoginError();
            }
        });
    }

    private void notifyLoginError() {
        if (loginListener != null) {
            loginListener.onLoginError();
        }
    }

    private void reportConfigError(FacebookAuthorizationException exception) {
        // Capacity 2 with load factor 1 holds the single entry without resizing.
        Map<String, Object> extraInfo = new HashMap<>(2, 1);
        extraInfo.put("exception", Log.getStackTraceString(exception));
        IxriZaLogger.logFatal(exception, extraInfo,
                "FacebookConfigError", exception.getMessage());
    }

    /**
     * 开始进行facebook授权登录
     */
    void startLogin(Activity activity, OnFacebookLoginListener listener) {
        // With no activity the raw listener gets the error directly; no dialog was shown, so no
        // wrapper is needed.
        if (activity == null) {
            if (listener != null) {
                listener.onLoginError();
            }
            return;
        }

        // The dialog is shown before the wrapper is stored, and the wrapper hides it on whichever
        // outcome arrives first.
        showDialog(activity);
        loginListener = new DialogHidingListener(listener);

        // An existing session is logged out first, so the login flow starts with no current token;
        // both branches then run the same flow.
        if (isLoggedIn()) {
            logOutOfFacebook();
            startLoginFlow(activity);
        } else {
            startLoginFlow(activity);
        }
    }

    /**
     * 回调授权登录结果
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes return untouched, so the host can forward every result
        // here.
        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            return;
        }
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // On an exception the dialog is hidden and the error reported; the wrapper's
            // onLoginError calls hideDialog a second time.
            hideDialog();
            notifyLoginError();
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Decorator that calls hideDialog on every outcome and then forwards it to the wrapped
     * listener, which may be null.
     */
    private class DialogHidingListener extends OnFacebookLoginListener {

        private OnFacebookLoginListener listener;

        public DialogHidingListener(OnFacebookLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoginCancel() {
            hideDialog();
            if (listener != null) {
                listener.onLoginCancel();
            }
        }

        @Override
        public void onLoginError() {
            hideDialog();
            if (listener != null) {
                listener.onLoginError();
            }
        }

        @Override
        public void onLoginSuccess(String accessToken) {
            hideDialog();
            if (listener != null) {
                listener.onLoginSuccess(accessToken);
            }
        }
    }
}
