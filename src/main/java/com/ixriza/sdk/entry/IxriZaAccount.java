/*
 * Static entry points the game calls for account work. They read the logged-in AccountInfo from
 * AccountManager, start login through LoginManager, HikitsugiManager or a per-platform handler,
 * and open account screens through UserActivityManager. Third-party logins share one
 * IUserPlatformLoginListener that turns handler outcomes into UserCallbackManager calls and
 * restores the login loading flag that loginWithPlatform switched off. Results of activities those
 * handlers start come back through onActivityResult, which hands them to the handlers. Google
 * achievement calls are direct forwards to GoogleAchievementHelper.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.entry.platform.ChannelLoginHandler;
import com.ixriza.sdk.entry.platform.FacebookLoginHandler;
import com.ixriza.sdk.entry.platform.GoogleAchievementHelper;
import com.ixriza.sdk.entry.platform.InstagramLoginHandler;
import com.ixriza.sdk.entry.platform.QqLoginHandler;
import com.ixriza.sdk.entry.platform.WechatLoginHandler;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager;

public class IxriZaAccount {

    public static final int INVALID_PARAMS = 1;
    public static final int BUSINESS_ERROR = 2;
    public static final int NETWORK_ERROR  = 3;

    /**
     * Toggles LoginManager's loading display. A NoClassDefFoundError, thrown when the login
     * module's classes are absent at run time, is only logged locally, while any other Throwable
     * is reported through IxriZaLogger; neither reaches the caller.
     */
    private static void setLoginLoading(boolean enabled) {
        try {
            LoginManager.getInstance().setNeedShowLoading(enabled);
        } catch (NoClassDefFoundError e) {
            LogUtil.e(Log.getStackTraceString(e));
        } catch (Throwable throwable){
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * 获取平台绑定用户信息
     * @param platformType 绑定平台
     */
    public static IxriZaBindPlatform getUserBindPlatformInfo(int platformType) {
        return AccountManager.getInstance().getUserBindPlatformInfo(platformType);
    }

    /**
     * 返回对应平台的绑定状态
     * @param platform IxriZaUserPlatform.EMAIL,IxriZaUserPlatform.MOBILE,IxriZaUserPlatform.FACEBOOK,IxriZaUserPlatform.GOOGLE,IxriZaUserPlatform.INSTAGRAM,IxriZaUserPlatform.WECHAT,IxriZaUserPlatform.QQ,IxriZaUserPlatform.TWITTER
     */
    public static boolean getUserBindStatus(IxriZaUserPlatform platform) {
        // A null platform or no logged-in account both give false before any field is checked.
        if(platform == null)return false;
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if(accountInfo == null)return false;

        boolean bindStatus = false;

        // A platform counts as bound when its name field on the account is non-empty, with email
        // read from getName and mobile from getMobile; HIKITSUGI has no branch, so it always gives
        // false.
        if(platform == IxriZaUserPlatform.EMAIL) {
           bindStatus = !TextUtils.isEmpty(accountInfo.getName());
        } else if(platform == IxriZaUserPlatform.FACEBOOK) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getFacebookName());
        } else if(platform == IxriZaUserPlatform.GOOGLE) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getGoogleName());
        } else if(platform == IxriZaUserPlatform.INSTAGRAM) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getInstagramName());
        } else if(platform == IxriZaUserPlatform.QQ) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getQqName());
        } else if(platform == IxriZaUserPlatform.WECHAT) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getWechatName());
        } else if(platform == IxriZaUserPlatform.TWITTER) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getTwitterName());
        } else if(platform == IxriZaUserPlatform.MOBILE) {
            bindStatus = !TextUtils.isEmpty(accountInfo.getMobile());
        }
        return bindStatus;
    }

    /**
     * 获取OneMT用户信息
     */
    public static IxriZaUserInfo getUserInfo() {
        return AccountManager.getInstance().getIxriZaUserInfo();
    }

    /**
     * 累增成就步数
     */
    public static void incrementGoogleAchievement(String achievementId, int counts) {
        GoogleAchievementHelper.incrementAchievement(achievementId, counts);
    }

    /**
     * 获取用户是否绑定帐号
     */
    public static boolean isAccountBound() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        // No logged-in account, or one for which isNormalUser is false, counts as not bound.
        return accountInfo != null && accountInfo.isNormalUser();
    }

    /**
     * 判断当前GoogleApi是否可以解锁成就
     */
    public static boolean isGoogleAchievementUnlockable() {
        return GoogleAchievementHelper.isAchievementUnlockable();
    }

    /**
     * 登录
     */
    public static void login(Activity activity) {
        // A null activity returns silently here, whereas loginWithPlatform reports a failure for
        // it.
        if(activity == null)return;
        String loginType = LoginManager.getInstance().getLastLoginType();
        // With no recorded last login type, or "hikitsugi", Hikitsugi login is tried first and any
        // Throwable from it, including missing classes, falls back to LoginManager; every other
        // recorded type goes straight to LoginManager.
        if(TextUtils.isEmpty(loginType)) {
            try {
                HikitsugiManager.getInstance().login(activity);
            } catch (Throwable throwable) {
                LoginManager.getInstance().login(activity);
            }
        } else if("hikitsugi".equals(loginType)){
            try {
                HikitsugiManager.getInstance().login(activity);
            } catch (Throwable throwable) {
                LoginManager.getInstance().login(activity);
            }
        } else {
            LoginManager.getInstance().login(activity);
        }
    }

    public static void loginWithChannel(Activity activity,String channelId,String serverId) {
        // Passed through as is, with no null checks on the arguments.
        LoginManager.getInstance().loginWithChannel(activity,channelId,serverId);
    }

    /**
     * 第三方账号登录
     */
    public static void loginWithPlatform(Activity activity, int platform) {
        if(activity == null) {
            // Reports failure through the callback manager so the game still gets an outcome for a
            // null activity.
            UserCallbackManager.getInstance().onUserLoginFailed();
            return;
        }
        // Loading is switched off while the platform handler runs its own flow; every listener
        // outcome and the unknown-platform branch switch it back on before reporting.
        setLoginLoading(false);
        IUserPlatformLoginListener loginListener = new IUserPlatformLoginListener() {
            @Override
            public void onLoginCancel() {
                setLoginLoading(true);
                UserCallbackManager.getInstance().onUserLoginCancel();
            }

            @Override
            public void onLoginFail() {
                setLoginLoading(true);
                UserInstanceManager.getInstance().onRemoteLoginFailed();
                UserCallbackManager.getInstance().onUserLoginFailed();
            }

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                setLoginLoading(true);
                // Success does not call the game's callback directly; LoginManager takes the
                // account and carries the login on.
                LoginManager.getInstance().handleRemoteLoginSuccess(accountInfo,true);
            }
        };
        // Platform numbers map to handlers exactly as written: 2 channel, 5 Facebook, 10
        // GoogleAchievementHelper, 11 Instagram, 3 WeChat, 4 QQ.
        if(platform == 2) {
            ChannelLoginHandler.login(activity, loginListener);
        } else if(platform == 5) {
            FacebookLoginHandler.login(activity, loginListener);
        } else if(platform == 10) {
            GoogleAchievementHelper.login(activity,loginListener);
        } else if(platform == 11) {
            InstagramLoginHandler.login(activity, loginListener);
        } else if(platform == 3) {
            WechatLoginHandler.login(activity, loginListener);
        } else if(platform == 4) {
            QqLoginHandler.login(activity,loginListener);
        } else {
            // Any other number, e.g. 7, restores loading and reports a failed login at once,
            // without starting any handler.
            setLoginLoading(true);
            UserCallbackManager.getInstance().onUserLoginFailed();
        }
    }

    /**
     * Facebook/Google第三方登录/用户分析页面跳转结果，回调到这个接口
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results are forwarded only when the game activity is a FragmentActivity; each result
            // then goes to all four handlers in turn, and any Throwable is logged rather than
            // thrown to the caller.
            if(IxriZaCore.getGameActivity() instanceof FragmentActivity) {
                ChannelLoginHandler.onActivityResult(requestCode, resultCode, data);
                GoogleAchievementHelper.onActivityResult(requestCode, resultCode, data);
                InstagramLoginHandler.onActivityResult(requestCode, resultCode, data);
                FacebookLoginHandler.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }

    }

    public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Forwards to GoogleAchievementHelper alone, without the FragmentActivity check or the
        // catch that onActivityResult applies.
        GoogleAchievementHelper.onActivityResult(requestCode,resultCode,data);
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener onGoogleBindListener){
        GoogleAchievementHelper.setOnGoogleBindListener(onGoogleBindListener);
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener onGoogleLoginListener) {
        GoogleAchievementHelper.setOnGoogleLoginListener(onGoogleLoginListener);
    }

    public static void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener) {
        UserCallbackManager.getInstance().setOnUserCallbackListener(onUserCallbackListener);
    }

    /**
     * 展示绑定账号页面
     */
    public static void showBindAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        // The screen opens only for a logged-in account, otherwise a short toast with the
        // data-retrieval message appears; showStartNewGameView, showSwitchAccountView and
        // showUserCenter use the same check and differ only in the value passed (2, 1) or the
        // target activity.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo != null) {
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 3);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 展示谷歌视频覆盖框
     */
    public static void showGoogleVideoOverlay () {
        GoogleAchievementHelper.showVideoOverlay();
    }

    /**
     * 打开相应的Hikitsugi管理窗口
     */
    public static void showHikitsugiManageView(FragmentActivity activity, int showView) {
        try {
            // The requested view value travels in the bundle under "hikitsugi_open_scenes" to the
            // "hikitsugi_manage" route; there is no null check on the activity, and any Throwable
            // from routing is logged.
            Bundle bundle = new Bundle();
            bundle.putInt("hikitsugi_open_scenes", showView);
            RouteUtil.open(activity, "hikitsugi_manage", bundle, true);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * 展示创建新的游戏页面
     */
    public static void showStartNewGameView(Activity activity) {
        if (activity == null) {
            return;
        }
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo != null) {
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 2);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 展示切换帐号页面
     */
    public static void showSwitchAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo != null) {
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 1);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 进入用户中心
     */
    public static void showUserCenter(Activity activity) {
        if (activity == null) {
            return;
        }
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo != null) {
            UserActivityManager.skipToUserCenterActivity(activity);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 解锁成就
     */
    public static void unlockGoogleAchievement(String achievementId) {
        GoogleAchievementHelper.unlockAchievement(achievementId);
    }

    /**
     * 查看成就信息
     */
    public static void viewGoogleAchievementInfo() {
        GoogleAchievementHelper.viewAchievementInfo();
    }

    /**
     * HIKITSUGI has no matching branch in getUserBindStatus.
     */
    public enum IxriZaUserPlatform {
        EMAIL,GOOGLE,FACEBOOK,INSTAGRAM,WECHAT,QQ,TWITTER,HIKITSUGI,MOBILE
    }
}
