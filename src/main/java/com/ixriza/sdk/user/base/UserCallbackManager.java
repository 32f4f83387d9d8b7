/*
 * Holds one listener and passes user events to it; each forwarder does nothing when no listener is
 * set. Login-success and info-changed also attach the current user info read from AccountManager
 * at call time.
 */
package com.ixriza.sdk.user.base;

public class UserCallbackManager {
    /**
     * volatile, together with the two null checks in getInstance, creates one instance and lets
     * other threads see it fully built.
     */
    private static volatile UserCallbackManager mInstance = null;

    private OnUserCallbackListener onUserCallbackListener;

    private UserCallbackManager() {

    }

    public static UserCallbackManager getInstance() {
        if (mInstance == null) {
            synchronized (UserCallbackManager.class) {
                if (mInstance == null) {
                    mInstance = new UserCallbackManager();
                }
            }
        }
        return mInstance;
    }

    public OnUserCallbackListener getOnUserCallbackListener() {
        return onUserCallbackListener;
    }

    /**
     * Replaces any earlier listener; setting null silences every forwarder below.
     */
    public void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener) {
        this.onUserCallbackListener = onUserCallbackListener;
    }

    public void onUserBound(int type) {
        if(onUserCallbackListener != null) {
            onUserCallbackListener.onUserBound(type);
        }
    }

    public void onUserLoginSuccess() {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    public void onUserLoginCancel() {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onUserLoginCancel();
        }
    }

    public void onUserLoginFailed() {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onUserLoginFailed();
        }
    }

    public void onUserReload() {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onUserReload();
        }
    }

    public void onUserInfoChanged(int statusCode) {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onUserInfoChanged(statusCode, AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    public void onHikitsugiLoginFailed(int errCode, String errMsg) {
        if(onUserCallbackListener != null){
            onUserCallbackListener.onHikitsugiLoginFailed(errCode, errMsg);
        }
    }
}
