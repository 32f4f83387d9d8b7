package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.user.base.LoginManager;

public abstract class BaseApi {

    private SimpleProgressDialogHelper mSimpleProgressHelper;

    /**
     * Shows the dialog only when LoginManager asks for loading and activity is non-null. One helper
     * is kept, so a second call replaces its dialog and hideDialog dismisses what is showing.
     */
    protected void showDialog(Activity activity) {
        if (!LoginManager.getInstance().isNeedShowLoading()) {
            return;
        }
        if (null != activity) {
            if (mSimpleProgressHelper == null) {
                mSimpleProgressHelper = new SimpleProgressDialogHelper();
            }
            try {
                mSimpleProgressHelper.show(activity);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Dismiss errors are ignored. The reference is cleared either way, so a repeated call does
     * nothing.
     */
    protected void hideDialog() {
        if (null != mSimpleProgressHelper) {
            try {
                mSimpleProgressHelper.dismiss();
            } catch (Exception e) {
                // do nothing
            }
            mSimpleProgressHelper = null;
        }
    }
}
