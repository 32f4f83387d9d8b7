/*
 * Carries out email account operations by building a parameter map and handing it, with the
 * caller's callback, to PassportManager. The login, register, bind and reset methods encrypt the
 * password with PwdUtil before sending it. Binding and identity checks take the user id from
 * AccountManager, and binding also takes security password and game data from SecurityPwdManager.
 * verifySessionId wraps the callback, so a success also caches the account and records email as
 * the last login platform before the game reload.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.util.HashMap;
import java.util.Map;

public class EmailApiManager extends AbstractUserInstance {

    /**
     * Sent as identifytype and returned by getName, so handleReloadGame records email as the last
     * login platform.
     */
    public static final String identifyType = "email";

    public static EmailApiManager getInstance() {
        return EmailApiManagerHolder.INSTANCE;
    }

    private static final class EmailApiManagerHolder {
        private static final EmailApiManager INSTANCE = new EmailApiManager();
    }

    public void sendVerifyCodeToEmailV5(Activity activity, String email, String emailActionType, UserApiActionCallback userApiActionCallback) {
        PassportManager.getInstance().sendVerifyCodeToEmailV5(activity, email, emailActionType, userApiActionCallback);
    }

    public void checkIdentifyId(Activity activity, String email, CheckIdentifyIdCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", AccountManager.getInstance().getUserId());
        params.put("email", email);
        PassportManager.getInstance().checkIdentifyId(activity, params, callback);
    }

    /**
     * emailvc is sent only when non-empty, and sptoken only when the user has a security password
     * enabled. serverid and paylevel are always sent.
     */
    public void bindWithEmail(Activity activity, String email, String password, String emailVC, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("identifytype", identifyType);
        params.put("userid", AccountManager.getInstance().getUserId());
        params.put("name", email);
        params.put("password", PwdUtil.encryptSDKPwd(password));
        if(!TextUtils.isEmpty(emailVC)){
            params.put("emailvc", emailVC);
        }
        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()){
            params.put("sptoken",SecurityPwdManager.getInstance().getSecurityPwdToken());
        }
        params.put("serverid",SecurityPwdManager.getInstance().getGameServerId());
        params.put("paylevel",SecurityPwdManager.getInstance().getGameVipLevel());
        PassportManager.getInstance().bind(activity, identifyType, params,callback);
    }

    public void loginWithEmail(Activity activity, String email, String password, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", email);
        params.put("password", PwdUtil.encryptSDKPwd(password));
        params.put("identifytype", identifyType);
        PassportManager.getInstance().login(activity, identifyType, params, callback);
    }

    /**
     * Sends the email under the name key, as loginWithEmail does, and adds emailvc only when a
     * code was given.
     */
    public void registerWithEmail(Activity activity, String email, String password, String emailVC, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", email);
        params.put("password", PwdUtil.encryptSDKPwd(password));
        params.put("identifytype", identifyType);
        if(!TextUtils.isEmpty(emailVC)){
            params.put("emailvc", emailVC);
        }
        PassportManager.getInstance().register(activity, identifyType, params, callback);
    }

    /**
     * Unlike register and login, the email goes under the email key here, and the verification
     * code is always sent, even when null.
     */
    public void resetEmailPassword(Activity activity, String email, String verifyCode, String password, UserApiActionCallback callback) {
        Map<String,Object> params = new HashMap<>();
        params.put("email",email);
        params.put("emailvc",verifyCode);
        params.put("password", PwdUtil.encryptSDKPwd(password));
        PassportManager.getInstance().resetPassword(activity,params,callback);
    }

    public void verifyEmail(Activity activity, String email, UserApiActionCallback callback) {
        PassportManager.getInstance().verifyEmail(activity,email,callback);
    }

    /**
     * Both passwords are passed on as given, without the PwdUtil step the other password methods
     * here apply.
     */
    public void modifyPassword(Activity activity, String oldPwd, String newPwd, UserApiActionCallback callback) {
        PassportManager.getInstance().modifyPassword(activity,oldPwd, newPwd,callback);
    }

    public void removeAutoLoginSession(String email) {
        PassportManager.getInstance().removeAutoLoginSession(email);
    }

    public String getAutoLoginSession(String email) {
        return PassportManager.getInstance().getAutoLoginSession(email);
    }

    public void verifySessionId(Activity activity, String identifyType, String name, String userId,String sessionId, boolean needToast, boolean needReportLogin, UserApiActionCallback userApiActionCallback) {
        // identifyType here is the parameter, which hides the static field, so LoginManager gets
        // the caller's value rather than email.
        LoginManager.getInstance().verifySessionIdNew(activity, identifyType, name, userId,sessionId,needToast,needReportLogin, new UserApiActionCallback() {
            @Override
            public void onSuccess() {

                // On success, the logged-in account, if there is one, is added to or updated in
                // the login cache before the caller hears of it.
                AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                if (accountInfo != null) {
                    UserLoginCacheManager.updateUserOrAdd(accountInfo);
                }

                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
                // The caller's onSuccess runs before handleReloadGame, which saves the last login
                // platform and type and then starts the game reload.
                handleReloadGame();
            }

            @Override
            public void onFailed() {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }
            }

            @Override
            public void onComplete() {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }

            @Override
            public void onStart() {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

        });
    }

    public String getName() {
        return identifyType;
    }
}
