package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.user.base.LoginManager;

public abstract class BaseApi {

    private SimpleProgressDialogHelper mSimpleProgressHelper;

    /**
     * Shows the dialog only when LoginManager asks for loading and activity is non-null. Each call
     * creates a new helper, and only the latest one is kept for hideDialog.
     */
    protected void showDialog(Activity activity) {
        if (!LoginManager.getInstance().isNeedShowLoading()) {
            return;
        }
        if (null != activity) {
            mSimpleProgressHelper = new SimpleProgressDialogHelper();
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
