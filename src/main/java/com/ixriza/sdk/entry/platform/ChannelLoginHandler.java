/*
 * Reads the channel stored by an earlier channel login and, when there is one, runs a new channel
 * login with that channel's code and the current game server id. The listener gets its result from
 * LoginManager, or a failure at once when nothing is stored. The class keeps no state, so its
 * calls need no order.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IUserPlatformLoginListener;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.model.ChannelInfo;

/**
 * Channel login for IxriZaAccount.loginWithPlatform: the partner channel account of the last
 * channel login (IxriZaAccount.loginWithChannel) logs in again on the game's server. Without one
 * the login fails.
 */
public class ChannelLoginHandler {

    public static void login(Activity activity, IUserPlatformLoginListener listener) {
        ChannelInfo channel = AccountManager.getInstance().getChannelInfoFromSp();
        // A null channel means no channel login was ever stored. The listener must still hear
        // back, so it fails here instead of waiting.
        if (channel == null) {
            listener.onLoginFail();
            return;
        }
        LoginManager.getInstance().loginWithChannel(activity, channel.getChannelCode(), IxriZaCore.getGameServerId(), listener);
    }

    /** The channel login needs no screen of a partner's app here, so no result comes back for it. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
