/*
 * Holds at most one dialog at a time. show first dismisses any previous dialog, so repeated calls
 * never stack spinners.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner over the activity while something is on its way; the person cannot close it.
 */
public class SimpleProgressDialogHelper {
    private Dialog dialog;

    public void show(Activity activity) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so no dialog, and with it no old
        // activity, stays referenced after dismiss.
        dialog = null;
    }
}
