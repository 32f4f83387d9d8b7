/*
 * Shows two one-time guide dialogs in order: the switch-account guide and, once it is dismissed,
 * the setting guide. Each is gated by a server-config string that must equal "true" exactly, so
 * null or any other text disables it. Each is also gated by a SharedPreferences flag that defaults
 * to true and is set false right after its dialog is shown, so a guide appears at most once while
 * that stored flag remains, even if it is never dismissed.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.user.ui.UCCommonGuideDialog;

public class UserGuideManger {

    private final String SP_NAME = "sdkGuide";
    private final String NEED_SHOW_SWITCH_GUIDE = "need_show_switch_guide";
    private final String NEED_SHOW_SETTING_GUIDE = "need_show_setting_guide";

    private SharedPrefUtil sharedPrefUtil;

    private UserGuideManger() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(),
                SP_NAME);
    }

    /**
     * The holder class is initialized on the first getInstance call, which is when the preferences
     * are opened with the application context.
     */
    public static UserGuideManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final UserGuideManger INSTANCE =
                new UserGuideManger();
    }

    public void showSwitchAccountGuide(final FragmentActivity activity) {
        if (!TextUtils.equals("true", ServerConfigManager.getInstance().getServerConfig().getIsGuide())) {
            // When the switch guide is disabled by config, the setting guide is tried directly;
            // when it is enabled but already shown, neither guide is attempted.
            showSettingGuide(activity);
            return;
        }
        if (sharedPrefUtil.getBoolean(NEED_SHOW_SWITCH_GUIDE, true)) {
            UCCommonGuideDialog.show(activity, true, R.layout.uc_common_guide_dialog, new UCCommonGuideDialog.GuidDismissListener() {
                @Override
                public void onDismiss() {
                    showSettingGuide(activity);
                }
            });
            sharedPrefUtil.putBoolean(NEED_SHOW_SWITCH_GUIDE, false);
        }
    }

    public void showSettingGuide(final FragmentActivity activity) {
        if (!TextUtils.equals("true", ServerConfigManager.getInstance().getServerConfig().getIsSettingGuide())) return;
        if (sharedPrefUtil.getBoolean(NEED_SHOW_SETTING_GUIDE, true)) {
            UCCommonGuideDialog.show(activity, true, R.layout.uc_common_guide_setting_dialog, new UCCommonGuideDialog.GuidDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            sharedPrefUtil.putBoolean(NEED_SHOW_SETTING_GUIDE, false);
        }
    }
}
