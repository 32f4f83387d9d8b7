/*
 * Keeps the app's local view of an account's security password and runs its server operations:
 * set, verify, modify, reset, close, and request verification codes. Each network method builds
 * its request map inside an Rx observable generator and runs it through IxriZaHttp. An
 * SdkHttpResultObserver subclass then shows toasts and passes start, success and complete to an
 * optional UserApiActionCallback. Shared state is one preferences file holding an on/off switch
 * flag and the token returned by verification, and changes to either are announced on the default
 * EventBus. Whether the feature applies at all is worked out locally from the logged-in account
 * and the server config, and isUserEnableSecurityPwd combines that with the stored switch.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.text.TextUtils;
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
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdByEmailDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.CloseSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.ModifySecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.SetSecurityPwdDialog;
import com.ixriza.sdk.user.base.securitypwd.ui.VerifySecurityPwdDialog;
import com.ixriza.sdk.user.base.util.PwdUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * There is one process-wide instance, reached through getInstance. All of its methods share the
 * preferences held in sharedPrefUtil, so a value written by one call is seen by every other.
 */
public class SecurityPwdManager {

    /**
     * Name of the preferences file that stores both the switch flag and the verification token.
     */
    private static final String SP_NAME = "SdkSecurityPwd";

    /**
     * Server result code meaning the feature is off on the server side. Most error handlers below
     * compare against it and then clear the local switch, so the stored flag follows the server
     * even when the request itself failed.
     */
    private final String BUSINESS_SAFE_PASSWORD_DISABLED = "BUSINESS_SAFE_PASSWORD_DISABLED"; //安全密码功能已关闭

    /**
     * Preference key for the boolean switch. It is written only through
     * setSecurityPwdSwitchChecked and read only through isSecurityPwdSwitchChecked.
     */
    private static String SP_KEY_SECURITY_PWD_SWITCH_STATUS = "SecurityPwdSwitchStatus";

    /**
     * Opened once in the constructor and reused for every read and write of both keys.
     */
    private SharedPrefUtil sharedPrefUtil;

    /**
     * Preference key under which verifySecurityPwd stores the "sptoken" value and from which
     * getSecurityPwdToken reads it back.
     */
    private static String SP_KEY_SECURITY_PWD_TOKEN = "SecurityPwdToken";

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens on
     * the first getInstance call. Java's class initialisation guarantees that creation runs once,
     * even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final SecurityPwdManager INSTANCE = new SecurityPwdManager();
    }

    /**
     * IxriZaCore must already have an application context when getInstance() is first called,
     * because the preferences are opened here.
     */
    private SecurityPwdManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    public static SecurityPwdManager getInstance() {
        return SecurityPwdManager.SingletonHolder.INSTANCE;
    }

    /**
     * Refreshes the stored switch from the server for the current user id. It takes no activity
     * and no callback, so its only visible results are the preference write and the change event.
     */
    public void fetchSecurityPwdStatusFromServer() {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                // The user id is read when the generator runs, not when this method is called.
                map.put("userid", AccountManager.getInstance().getUserId());
                return UserBaseApiServiceFactory.getSecurityPwdApiService().getUserSafePassStatus(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    // Any status other than exactly "enable", including a different letter case,
                    // stores false. Bad JSON or a missing "status" key throws instead and leaves
                    // the stored flag as it was.
                    setSecurityPwdSwitchChecked("enable".equals(jsonObject.getString("status")));
                } catch (Exception e) {
                    // A parse failure is reported as "serverApiParseError" with the location, the
                    // raw response and the stack trace. The inner catch stops a failure inside
                    // reporting from escaping and falls back to a local error log.
                    try {
                        Map<String, String> reportData = new HashMap<>();
                        reportData.put("where", "SecurityPwdManager|fetchSecurityPwdStatusFromServer|onSuccess");
                        reportData.put("what", dataJson);
                        reportData.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", reportData);
                    } catch (Throwable e2) {
                        LogUtil.e(Log.getStackTraceString(e2));
                    }
                }
            }
        });
    }

    /**
     * Reads only the locally stored flag and does not check whether the feature applies to this
     * account or server; isUserEnableSecurityPwd combines both.
     */
    public boolean isSecurityPwdSwitchChecked() {
        return sharedPrefUtil.getBoolean(SP_KEY_SECURITY_PWD_SWITCH_STATUS);
    }

    /**
     * Private, so the flag changes only in response to server results handled inside this class.
     */
    private void setSecurityPwdSwitchChecked(boolean securityPwdSwitchChecked) {
        sharedPrefUtil.putBoolean(SP_KEY_SECURITY_PWD_SWITCH_STATUS, securityPwdSwitchChecked);
        // The event is posted after the write, so subscribers are told only once the stored value
        // has been updated. It is posted on every call, even when the value did not change.
        EventBus.getDefault().post(new SecurityPwdSwitchStatusChangedEvent());
    }

    /**
     * Public wrapper so that callers, isSecurityPwdEnable and isSecurityPwdNeedCheck all take the
     * server id from the same source.
     */
    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    /**
     * VIP level as the game reports it; it is compared as a string against the configured VIP
     * list.
     */
    public String getGameVipLevel() {
        return IxriZaCore.getGamePlayerVipLevel();
    }

    /**
     * Decides from local data alone whether the feature applies, returning false at the first
     * unmet condition. It needs a logged-in non-guest account with a passport id and a channel
     * binding, a server config with the feature on, non-empty server and VIP lists with no empty
     * entries, and a known game server id and VIP level.
     */
    public boolean isSecurityPwdEnable() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null || accountInfo.isGuest()) {
            return false;
        }
        if (TextUtils.isEmpty(accountInfo.getPassportid())) {//未获取账号信息则认为未开启安全密码功能
            return false;
        }
        if (!accountInfo.hasBoundToChannel()) {
            return false;
        }
        // A missing config is treated the same as a config with the feature switched off.
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null || !serverConfig.isSafePass()) {
            return false;
        }
        List<String> serverList = serverConfig.getSafePassServerList();
        if (serverList == null || serverList.size() == 0) {
            return false;
        }
        // One empty entry disables the whole feature, even if other entries would have matched.
        for (String server : serverList) {
            if (TextUtils.isEmpty(server)) {//服务器id为空时默认关闭
                return false;
            }
        }
        // The VIP list follows the same rules as the server list: it must be non-empty and must
        // have no empty entries.
        List<String> vipLevelList = serverConfig.getSafePassVipList();
        if (vipLevelList == null || vipLevelList.size() == 0) {
            return false;
        }
        for (String vipLevel : vipLevelList) {
            if (TextUtils.isEmpty(vipLevel)) {//vip等级id为空时默认关闭
                return false;
            }
        }
        // Both values come from the game. If either is empty there is nothing to match against the
        // lists, so the result is false.
        String gameServerId = getGameServerId();
        String vipLevel = getGameVipLevel();
        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(vipLevel)) {
            return false;
        }
        // "all" anywhere in the server list matches every server, and "all" in the VIP list
        // matches every level. Example: servers ["all"] with VIPs ["3","4"] gives true for level
        // "4" and false for level "2".
        if (serverList.contains("all")) {
            if (vipLevelList.contains("all")) {
                return true;
            }
            return vipLevelList.contains(vipLevel);
        }
        // This is an exact string match. Example: servers ["101","102"] with game server "103"
        // skips both branches and returns false, whatever the VIP list holds.
        if (serverList.contains(gameServerId)) {
            if (vipLevelList.contains("all")) {
                return true;
            }
            return vipLevelList.contains(vipLevel);
        }
        return false;
    }

    /**
     * Sets a first security password. The plain password is encrypted with PwdUtil.encryptSDKPwd
     * before it is put into the request. On success the stored switch is turned on, a toast is
     * shown and the callback is told.
     */
    public void setSecurityPwd(Activity activity, String securityPwd, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().setUserSafePass(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                // getInstance returns this same singleton, so this has the same effect as calling
                // setSecurityPwdSwitchChecked directly.
                SecurityPwdManager.getInstance().setSecurityPwdSwitchChecked(true);
                ToastUtil.showToastShort(activity, R.string.sdk_set_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Closes the feature by sending the current password, encrypted like in setSecurityPwd. On
     * success the stored switch is cleared.
     */
    public void closeSecurityPwd(Activity activity, String securityPwd, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().closeBySafePass(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                SecurityPwdManager.getInstance().setSecurityPwdSwitchChecked(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // If the server reports the feature already off, the local switch is cleared as
                // well, even though this close call failed.
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Asks the server to send an email code for closing, sending the user id and the game's player
     * name. Success only tells the callback and changes no stored state.
     */
    public void getSecurityPwdEmailVC(Activity activity, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("playername", IxriZaCore.getGamePlayerName());
                return UserBaseApiServiceFactory.getSecurityPwdApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // A rate-limited request is passed to the callback through onSendTooOften and
                // clears nothing. The toast above has already been shown either way.
                if (TextUtils.equals("BUSINESS_VC_TOO_OFTEN", resultCode)) {
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onSendTooOften();
                    }
                } else if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * General form of the code request. identifyType and optType are sent unchanged, along with
     * the user id, the player name and the game language string, so one method serves whichever
     * channel and operation the caller names.
     */
    public void getSafePassVc(Activity activity, final String identifyType, final String optType, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("identifytype", identifyType);
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("playername", IxriZaCore.getGamePlayerName());
                map.put("language", IxriZaCore.getGameLanguageStr());
                map.put("opttype", optType);
                return UserBaseApiServiceFactory.getSecurityPwdApiService().getSafePassVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // Same split as in getSecurityPwdEmailVC: the too-often code goes to
                // onSendTooOften, and the disabled code clears the switch.
                if (TextUtils.equals("BUSINESS_VC_TOO_OFTEN", resultCode)) {
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onSendTooOften();
                    }
                } else if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Sends the user id, the verification code and identifyType. On success the switch is cleared
     * and the same close message as in closeSecurityPwd is shown.
     */
    public void closeBySafePassVc(Activity activity, final String identifyType, final String verifyCode, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("vcode", verifyCode);
                map.put("identifytype", identifyType);
                return UserBaseApiServiceFactory.getSecurityPwdApiService().closeBySafePassVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                SecurityPwdManager.getInstance().setSecurityPwdSwitchChecked(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // Same handling of the disabled code as in closeSecurityPwd.
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Close path for the code sent by getSecurityPwdEmailVC. It uses its own endpoint and sends
     * the code under the "emailvc" field.
     */
    public void closeSecurityPwdByEmailVC(Activity activity, final String emailVC, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("emailvc", emailVC);
                return UserBaseApiServiceFactory.getSecurityPwdApiService().closeByEmailVc(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                SecurityPwdManager.getInstance().setSecurityPwdSwitchChecked(false);
                ToastUtil.showToastShort(activity, R.string.sdk_close_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // If the server reports the feature off, the local switch is cleared here as in
                // the other close paths.
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * The old and new passwords are both encrypted the same way before sending. Success changes
     * neither the switch nor the stored token.
     */
    public void modifySecurityPwd(Activity activity, String oldSecurityPwd, String newSecurityPwd,
                                  UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("oldpassword", PwdUtil.encryptSDKPwd(oldSecurityPwd));
                map.put("newpassword", PwdUtil.encryptSDKPwd(newSecurityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().modifySafePassword(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // A failed modify still clears the switch when the server reports the feature
                // disabled.
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Sets a new password without the old one, using a verification code and its identifyType. It
     * reuses the modify success message and, like modifySecurityPwd, leaves the stored switch
     * unchanged.
     */
    public void resetSecurityPwd(Activity activity, final String identifyType, final String newSecurityPwd, final String verifyCode,
                                 UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("identifytype", identifyType);
                // The new password travels under "password", not "newpassword" as in
                // modifySecurityPwd, and it is encrypted the same way.
                map.put("password", PwdUtil.encryptSDKPwd(newSecurityPwd));
                map.put("vcode", verifyCode);
                return UserBaseApiServiceFactory.getSecurityPwdApiService().resetSafePassword(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * True only when local eligibility holds and the stored switch is on. Because &&
     * short-circuits, the preference is read only for eligible accounts. An account whose switch
     * is on but whose server or VIP level is no longer listed gets false.
     */
    public boolean isUserEnableSecurityPwd() {
        return isSecurityPwdEnable() && isSecurityPwdSwitchChecked();
    }

    @Deprecated
    public void isSecurityPwdNeedCheck(Activity activity, final OnNeedCheckSecurityPwdListener listener) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("serverid", getGameServerId());
                map.put("paylevel", getGameVipLevel());

                return UserBaseApiServiceFactory.getSecurityPwdApiService().isNeedSpCheck(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    // A missing or non-boolean value throws. The listener is then never called:
                    // the failure is reported and a generic error toast is shown instead.
                    boolean needSpCheck = jsonObject.getBoolean("needspcheck");
                    if (listener != null) {
                        listener.onResult(needSpCheck);
                    }
                } catch (Exception e) {
                    try {
                        Map<String, String> reportData = new HashMap<>();
                        reportData.put("where", "SecurityPwdManager|isSecurityPwdNeedCheck|onSuccess");
                        reportData.put("what", dataJson);
                        reportData.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", reportData);
                    } catch (Throwable e2) {
                        LogUtil.e(Log.getStackTraceString(e2));
                    }
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }

            // This handler only shows a toast. It neither clears the switch nor calls the
            // listener, so a server error leaves the listener without any result.
            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                return false;
            }
        });
    }

    /**
     * Returns the token stored by the last successful verifySecurityPwd. Nothing in this class
     * clears it, so closing, modifying or resetting the password leaves the old token in place.
     */
    public String getSecurityPwdToken() {
        return sharedPrefUtil.getString(SP_KEY_SECURITY_PWD_TOKEN);
    }

    /**
     * Checks the password against the server and, on success, keeps the returned token for
     * getSecurityPwdToken.
     */
    public void verifySecurityPwd(Activity activity, String securityPwd, UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("userid", AccountManager.getInstance().getUserId());
                map.put("safepassword", PwdUtil.encryptSDKPwd(securityPwd));
                return UserBaseApiServiceFactory.getSecurityPwdApiService().checkSafePassword(SdkRequestBodyFactory.createRequestBody(map));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String dataJson) {
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    // The token is stored before VerifySecurityPwdSuccessEvent is posted and
                    // before onSuccess, so listeners reacting to either can already read it. A
                    // missing "sptoken" throws before all three, so no token is saved, and neither
                    // the event nor onSuccess fires.
                    String token = jsonObject.getString("sptoken");
                    sharedPrefUtil.putString(SP_KEY_SECURITY_PWD_TOKEN, token);
                    EventBus.getDefault().post(new VerifySecurityPwdSuccessEvent());
                    if (userApiActionCallback != null) {
                        userApiActionCallback.onSuccess();
                    }
                } catch (Exception e) {
                    try {
                        Map<String, String> reportData = new HashMap<>();
                        reportData.put("where", "SecurityPwdManager|verifySecurityPwd|onSuccess");
                        reportData.put("what", dataJson);
                        reportData.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("serverApiParseError", reportData);
                    } catch (Throwable e2) {
                        LogUtil.e(Log.getStackTraceString(e2));
                    }
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                }
            }

            @Override
            protected boolean handleServerError(String resultCode, String resultMessage) {
                if (TextUtils.isEmpty(resultMessage)) {
                    ToastUtil.showToastShort(activity, R.string.sdk_server_error_tooltip);
                } else {
                    ToastUtil.showToastShort(activity, resultMessage);
                }
                // A verification rejected because the feature is off also clears the local switch,
                // so isUserEnableSecurityPwd turns false afterwards.
                if (TextUtils.equals(resultCode, BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    setSecurityPwdSwitchChecked(false);
                }
                return false;
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * Each show method hands the activity to the dialog class's create and shows the result. This
     * class keeps no reference to the dialog.
     */
    public void showSetSecurityPwdDialog(Activity activity) {
        SetSecurityPwdDialog.create(activity).show();
    }

    public void showVerifySecurityPwdDialog(Activity activity) {
        VerifySecurityPwdDialog.create(activity).show();
    }

    /**
     * There are two close dialogs, by password here and by email code below, matching the two
     * close requests above.
     */
    public void showCloseSecurityPwdDialog(Activity activity) {
        CloseSecurityPwdDialog.create(activity).show();
    }

    public void showCloseSecurityPwdByEmailDialog(Activity activity) {
        CloseSecurityPwdByEmailDialog.create(activity).show();
    }

    public void showModifySecurityPwdDialog(Activity activity) {
        ModifySecurityPwdDialog.create(activity).show();
    }

    /**
     * Receives the result of isSecurityPwdNeedCheck. It is called only when the response parsed,
     * never on a server error.
     */
    public interface OnNeedCheckSecurityPwdListener {
        void onResult(boolean need);
    }
}
