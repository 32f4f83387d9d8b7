/*
 * Drives login for the game. login() either rechecks a stored session with the server or opens the
 * login screens, and channel logins post a request with identify type "channel". Every success
 * ends in notifyGameLogin, which tells the game, the push module and the security password module.
 * Registered login instances hear each step through UserInstanceManager. An in-process flag turns
 * the second and later logins into reloads, and the last login type is kept in a preference file.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.push.base.PushModule;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.ui.BaseUCFragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login flow: a remembered session is checked with the server, else the login screen opens;
 * a login on the screens or through a platform ends in handleGameReload, which closes the screens
 * and tells the game. Keeps the login type ("passport", "hikitsugi", ...) under its own key.
 */
public class LoginManager {
    private static final String SP_NAME = "SdkLogin";
    private static final String SP_KEY_LOGIN_TYPE = "LoginType";

    private final SharedPrefUtil sharedPrefUtil;
    /**
     * Volatile, so a value written on one thread is seen by readers on another; it starts as true.
     */
    private volatile boolean needShowLoading = true;
    /** A login has reached the game in this process, so the next one is a reload. */
    private boolean gameLoggedIn;

    private LoginManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    /**
     * The holder class is only initialised when getInstance is first called, and the JVM runs that
     * initialisation once, even under concurrent calls.
     */
    private static final class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isNeedShowLoading() {
        return needShowLoading;
    }

    public void setNeedShowLoading(boolean needShowLoading) {
        this.needShowLoading = needShowLoading;
    }

    /**
     * Returns "" when no login type has been saved yet.
     */
    public String getLastLoginType() {
        return sharedPrefUtil.getString(SP_KEY_LOGIN_TYPE, "");
    }

    public void saveLastLoginType(String loginType) {
        sharedPrefUtil.putString(SP_KEY_LOGIN_TYPE, loginType);
    }

    /**
     * With a remembered session the server checks it and the game gets the user; an expired one
     * opens the login dialog for the account's way of logging in. Without one the login screen opens.
     */
    public void login(final Activity activity) {
        // Instances are told before the stored account is read, on both the auto-login path and
        // the login-screen path.
        UserInstanceManager.getInstance().onBeforeLogin();
        final AccountInfo account = AccountManager.getInstance().getAccountFromSp();
        // With no stored account, auto-login turned off, or an empty session id, the login screen
        // opens and no server call is made.
        if (account == null || !account.isCanAutoLogin() || TextUtils.isEmpty(account.getSessionId())) {
            RouteUtil.open(activity, RouteUtil.LOGIN_FRAGMENT, null, true);
            return;
        }
        // No toast is shown on this path, but the login is reported; the stored name's format
        // picks the email or mobile identify type.
        verifySessionId(activity, account.getName(), account.getUserId(), account.getSessionId(), false, true,
                new UserApiActionCallback() {
                    @Override
                    public void onSuccess() {
                        // This path opened no account screens, so the game is told directly and
                        // the screen-closing step of handleGameReload is skipped.
                        notifyGameLogin();
                    }

                    @Override
                    public void onFailed() {
                        Bundle bundle = new Bundle();
                        // The dialog gets AccountManager's last login type, not this class's own
                        // saved LoginType, under the key "invalid_session_login_type".
                        bundle.putString("invalid_session_login_type", AccountManager.getInstance().getLastLoginType());
                        RouteUtil.open(activity, RouteUtil.LOGIN_DIALOG_FRAGMENT, bundle, true);
                    }
                });
    }

    /** The partner channel's login; the game gets the account as after a platform login. */
    public void loginWithChannel(Activity activity, String channelId, String serverId) {
        // On cancel, only the game is told. On failure, the instances are told first and then the
        // game. On success, the game reloads, so any account screens close first.
        loginWithChannel(activity, channelId, serverId, new IUserPlatformLoginListener() {
            @Override
            public void onLoginCancel() {
                UserCallbackManager.getInstance().onUserLoginCancel();
            }

            @Override
            public void onLoginFail() {
                UserInstanceManager.getInstance().onRemoteLoginFailed();
                UserCallbackManager.getInstance().onUserLoginFailed();
            }

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                handleRemoteLoginSuccess(accountInfo, true);
            }
        });
    }

    /**
     * The server logs in the account of the channel's user on this device on the game's server:
     * the user of this channel's last login (kept by AccountManager), else a new one it makes.
     */
    public void loginWithChannel(Activity activity, final String channelId, String serverId,
                                 final IUserPlatformLoginListener listener) {
        // A null or empty channel id fails at once without a request; the listener must not be
        // null.
        if (TextUtils.isEmpty(channelId)) {
            listener.onLoginFail();
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("identifytype", "channel");
        params.put("cc", channelId);
        params.put("serverid", serverId);
        ChannelInfo last = AccountManager.getInstance().getChannelInfoFromSp();
        // cu is sent only for the same channel. For example, if "A"/"u1" is stored, a login to "A"
        // sends cu=u1, while a login to "B" sends no cu and the server makes a new user.
        if (last != null && channelId.equals(last.getChannelCode())) {
            params.put("cu", last.getChannelUser());
        }
        IxriZaHttp.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .login(SdkRequestBodyFactory.createRequestBody(params)), new UserAccountSubscriber(false) {
            private String channelUser;

            @Override
            protected void onSuccess(String dataJson) throws Exception {
                // This must run before super.onSuccess, because the super call parses the account
                // and calls onParseAccountSuccess, which reads channelUser; optString gives ""
                // when cu is absent.
                channelUser = new JSONObject(dataJson).optString("cu");
                super.onSuccess(dataJson);
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // Storing the channel user against this user id lets the next login to the same
                // channel send cu.
                AccountManager.getInstance().saveChannelInfo(accountInfo.getUserId(), channelId, channelUser);
                listener.onLoginSuccess(accountInfo);
            }

            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                listener.onLoginFail();
            }
        });
    }

    public void verifySessionId(Activity activity, String name, String userId, String sessionId, boolean needToast,
                                boolean needReportLogin, UserApiActionCallback callback) {
        // A name that StringUtil.isEmailValid accepts is sent as "email"; any other name,
        // including an empty one, is sent as "mobile".
        verifySessionIdNew(activity, StringUtil.isEmailValid(name) ? "email" : "mobile", name, userId, sessionId,
                needToast, needReportLogin, callback);
    }

    /**
     * Asks the server whether the session is still good; its answer becomes the logged-in account.
     * A session the server refuses is forgotten (onRemoteVerifySessionIdFailed).
     */
    public void verifySessionIdNew(final Activity activity, String identifyType, final String name, String userId,
                                   String sessionId, final boolean needToast, final boolean needReportLogin,
                                   final UserApiActionCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        params.put("identifytype", identifyType);
        params.put("name", name);
        params.put("userid", userId);
        params.put("sessionid", sessionId);
        IxriZaHttp.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .verifySessionId(SdkRequestBodyFactory.createRequestBody(params)), new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // login() passes true here; needToast only adds a short toast before the instances
                // are told.
                if (needReportLogin) {
                    ReportProvider.reportLogin();
                }
                if (needToast) {
                    ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                }
                // By this point UserAccountSubscriber has already stored the account through
                // updateAccount, so instances see the stored copy.
                UserInstanceManager.getInstance().onRemoteLoginSuccess(accountInfo);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void doOnStart() {
                // callback may be null, so each forward to it is guarded.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                // Only a ServerError, meaning the server answered and refused, makes the instances
                // drop the session; other failures, such as a dropped connection, only reach
                // callback.onFailed.
                if (e instanceof SdkHttpResultObserver.ServerError) {
                    UserInstanceManager.getInstance().onRemoteVerifySessionIdFailed(name);
                }
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /** A platform login's account: kept, remembered, and the game reloads with it. */
    public void handleRemoteLoginSuccess(AccountInfo accountInfo, boolean reloadGame) {
        // updateAccount's return value, not the argument, is what is passed on. The order is:
        // store the account, save the auto-login session, update the login cache, tell the
        // instances, then tell the game.
        AccountInfo account = AccountManager.getInstance().updateAccount(accountInfo);
        PassportManager.getInstance().saveAutoLoginSession(account);
        UserLoginCacheManager.updateUserOrAdd(account);
        UserInstanceManager.getInstance().onRemoteLoginSuccess(account);
        // true closes the SDK activities and fragments before telling the game; false only tells
        // the game.
        if (reloadGame) {
            handleGameReload();
        } else {
            notifyGameLogin();
        }
    }

    /** A login made on the account screens: they close, and the game (re)loads with the account. */
    public void handleGameReload() {
        closeAccountScreens();
        notifyGameLogin();
    }

    private void notifyGameLogin() {
        // The first login in a process gets only onUserLoginSuccess. Every later login first gets
        // onUserReload, then onUserLoginSuccess.
        if (gameLoggedIn) {
            UserCallbackManager.getInstance().onUserReload();
        }
        gameLoggedIn = true;
        UserCallbackManager.getInstance().onUserLoginSuccess();
        // Push and the security password status follow the game notice, so they run once per
        // login, including reloads.
        PushModule.onUserLogin();
        SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
    }

    private void closeAccountScreens() {
        // SDK activities are finished first; then BaseUCFragment fragments shown inside the game's
        // activity are removed, but only if that activity is a FragmentActivity that is not
        // finishing.
        BaseActivity.finishAll();
        Activity game = IxriZaCore.getGameActivity();
        if (game instanceof FragmentActivity && !game.isFinishing()) {
            // commitAllowingStateLoss is used because commit throws if the activity has already
            // saved its state.
            for (Fragment fragment : ((FragmentActivity) game).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseUCFragment) {
                    ((FragmentActivity) game).getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }
}
