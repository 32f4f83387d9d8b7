/*
 * Holds the logged-in account in memory and persists it, along with related login flags and
 * channel data, in the SdkAccount shared preferences. updateAccount is the main entry after a
 * login: it sets the in-memory account, stamps it, stores it as JSON and notifies registered
 * listeners. The getSessionId, getEmail and getUserId getters prefer the in-memory account and
 * fall back to the stored one, so they can answer from stored data before any login in the current
 * process.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton created on the first getInstance call. The constructor needs IxriZaCore's application
 * context to be available by then.
 */
public final class AccountManager {

    public static final String SP_NAME = "SdkAccount";
    public static final String SP_KEY_ACCOUNT_INFO = "AccountInfo";
    /**
     * These strings are the stored preference keys, spelling included. Changing one leaves values
     * saved under the old key unread.
     */
    public static final String SP_KEY_CHANNEL = "ChanelInfo";
    public static final String SP_KEY_LAST_LOGIN_TYPE = "LastLoginType";

    /**
     * Only updateAccount notifies these listeners, in registration order. setLoginedAccount, clear
     * and reset do not.
     */
    private List<OnAccountInfoChangedListener> accountInfoChangedListenerList = new ArrayList<>();
    private SharedPrefUtil sharedPrefUtil;
    /**
     * Null until setLoginedAccount or updateAccount runs, and set back to null by clear and reset.
     */
    private AccountInfo loginedAccount;

    public static String SP_KEY_V3_LOGIN_BUSINESS_ERROR = "V3LoginBusinessError";

    private AccountManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    public static AccountManager getInstance() {
        return AccountManagerHolder.INSTANCE;
    }

    private static final class AccountManagerHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo accountInfo);
    }

    /**
     * Null listeners and listeners already in the list, compared by equals, are ignored, so
     * registering twice still gives one notification.
     */
    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        if (listener != null && !accountInfoChangedListenerList.contains(listener)) {
            accountInfoChangedListenerList.add(listener);
        }
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        if (listener != null && accountInfoChangedListenerList.contains(listener)) {
            accountInfoChangedListenerList.remove(listener);
        }
    }

    public synchronized AccountInfo getLoginedAccount() {
        return loginedAccount == null?null:loginedAccount.clone();
    }

    /**
     * With no in-memory account, returns the stored session id, or an empty string when nothing
     * usable is stored. With an in-memory account, returns its value as is, which may itself be
     * null or empty.
     */
    public synchronized String getSessionId() {
        if (loginedAccount == null) {
            AccountInfo accountInfo = getAccountFromSp();
            if (accountInfo != null) {
                String sessionId = accountInfo.getSessionId();
                if (!TextUtils.isEmpty(sessionId)) {
                    return sessionId;
                }
            }
            return "";
        } else {
            return loginedAccount.getSessionId();
        }
    }

    /**
     * Returns the account's name field rather than its email field, with the same fallback as
     * getSessionId.
     */
    public synchronized String getEmail() {
        if (loginedAccount == null) {
            AccountInfo accountInfo = getAccountFromSp();
            if (accountInfo != null) {
                String email = accountInfo.getName();
                if (!TextUtils.isEmpty(email)) {
                    return email;
                }
            }
            return "";
        } else {
            return loginedAccount.getName();
        }
    }

    public synchronized String getUserId() {
        if (loginedAccount == null) {
            AccountInfo accountInfo = getAccountFromSp();
            if (accountInfo != null) {
                String uid = accountInfo.getUserId();
                if (!TextUtils.isEmpty(uid)) {
                    return uid;
                }
            }
            return "";
        } else {
            return loginedAccount.getUserId();
        }
    }

    public synchronized AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(sharedPrefUtil.getString(SP_KEY_ACCOUNT_INFO));
    }

    public void saveAccountToSp(AccountInfo accountInfo) {
        saveAccountToSp(AccountInfo.parseAccountInfoToJsonStr(accountInfo));
    }

    public synchronized void saveAccountToSp(String jsonStr) {
        sharedPrefUtil.putString(SP_KEY_ACCOUNT_INFO, jsonStr);
    }

    /**
     * Only replaces the in-memory reference: nothing is persisted, no time is stamped and no
     * listener is told.
     */
    public synchronized void setLoginedAccount(AccountInfo loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    /**
     * Without a logged-in account, an empty IxriZaUserInfo is returned rather than null.
     */
    public IxriZaUserInfo getIxriZaUserInfo() {
        if (loginedAccount == null) {
            return new IxriZaUserInfo();
        }
        return IxriZaUserInfo.parse(loginedAccount);
    }

    /**
     * Scans the bind list and returns the first entry whose platform code equals platform, or null
     * when none matches.
     */
    public IxriZaBindPlatform getUserBindPlatformInfo(int platform) {
        IxriZaUserInfo userInfo = getIxriZaUserInfo();
        if (userInfo != null && userInfo.getBindPlatforms() != null) {
            for (IxriZaBindPlatform bindPlatform : userInfo.getBindPlatforms()) {
                if (bindPlatform.getPlatformCode() == platform) {
                    return bindPlatform;
                }
            }
        }
        return null;
    }



    /**
     * A null argument changes nothing and returns the current account's clone, or null when there
     * is none. Otherwise the passed object itself becomes loginedAccount, so the stamping below
     * also changes the caller's instance.
     */
    public synchronized AccountInfo updateAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return loginedAccount == null ? null : loginedAccount.clone();
        }
        setLoginedAccount(accountInfo);
        loginedAccount.setLastLoginTime(System.currentTimeMillis());
        loginedAccount.setCanAutoLogin(true);
        saveAccountToSp(loginedAccount);

        // A successful update always clears the V3 login error flag that getV3LoginBusinessError
        // reads.
        saveV3LoginBusinessError(false);

        for (OnAccountInfoChangedListener listener : accountInfoChangedListenerList) {
            if (listener != null) {
                // Listeners receive the live loginedAccount, not a clone, and run on the calling
                // thread while the lock is held.
                listener.onAccountInfoChanged(loginedAccount);
            }
        }
        return loginedAccount.clone();
    }

    public void clear(){
        loginedAccount = null;
    }

    /**
     * clear forgets only the in-memory account, while reset also overwrites the stored account
     * with an empty string.
     */
    public void reset() {
        clear();
        saveAccountToSp("");
    }

    /**
     * Builds a guest account with user type 01 and the device id as user id, but neither stores it
     * nor makes it the logged-in account; pass it to updateAccount for that.
     */
    public AccountInfo createGuestAccount() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserType("01");
        accountInfo.setUserId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync());
        accountInfo.setSessionId("");
        accountInfo.setEmail("");
        accountInfo.setName("");
        accountInfo.setImage("");
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        accountInfo.setCanAutoLogin(true);
        return accountInfo;
    }

    public void saveV3LoginBusinessError(boolean isError) {
        sharedPrefUtil.putBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR, isError);
    }

    public boolean getV3LoginBusinessError() {
        return sharedPrefUtil.getBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR);
    }

    /**
     * Writes under the LastLoginType key, the same key getLastLoginType reads, which returns an
     * empty string when nothing was saved.
     */
    public void saveLastLoginPlatform(String loginPlatform) {
        sharedPrefUtil.putString(SP_KEY_LAST_LOGIN_TYPE, loginPlatform);
    }

    public String getLastLoginType() {
        return sharedPrefUtil.getString(SP_KEY_LAST_LOGIN_TYPE, "");
    }

    /**
     * Stores the three values as one JSON string under the ChanelInfo key, replacing any earlier
     * channel record.
     */
    public void saveChannelInfo(String userid,String channelCode,String channelUser) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setUserId(userid);
        channelInfo.setChannelCode(channelCode);
        channelInfo.setChannelUser(channelUser);
        sharedPrefUtil.putString(SP_KEY_CHANNEL, ChannelInfo.parseChannelInfoToJsonStr(channelInfo));
    }

    public ChannelInfo getChannelInfoFromSp() {
        return ChannelInfo.parseChannelInfo(sharedPrefUtil.getString(SP_KEY_CHANNEL,""));
    }

    /**
     * Each of the three support checks needs its login type integrated and a non-empty field on
     * the in-memory account: email here, name for supportEmailAndBind and mobile for
     * supportMobileAndVerified. With no account, all three return false.
     */
    public boolean supportEmailAndVerified() {
        return LoginTypeMananger.INSTANCE.hasEmailIntegrated() && !TextUtils.isEmpty(loginedAccount == null ? null : loginedAccount.getEmail());
    }

    public boolean supportEmailAndBind() {
        return LoginTypeMananger.INSTANCE.hasEmailIntegrated() && !TextUtils.isEmpty(loginedAccount == null ? null : loginedAccount.getName());
    }

    public boolean supportMobileAndVerified() {
        return LoginTypeMananger.INSTANCE.hasMobileIntegrated() && !TextUtils.isEmpty(loginedAccount == null ? null : loginedAccount.getMobile());
    }
}
