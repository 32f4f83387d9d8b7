/*
 * A process-wide singleton holding a volatile flag, so a value written on one thread is seen on
 * the others. setSwitchAccount writes the flag and isSwitching reads it.
 */
package com.ixriza.im.chat.user;

import com.ixriza.im.entry.IMLogUtil;

/**
 * Whether the IM is reconnecting for another account: set while the switch runs, cleared once the
 * new account has connected.
 */
public class SwitchAccountInstance {
    private static final SwitchAccountInstance INSTANCE = new SwitchAccountInstance();
    private volatile boolean switching;

    public static SwitchAccountInstance getInstance() {
        return INSTANCE;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setSwitchAccount(boolean switching) {
        this.switching = switching;
    }

    /**
     * This only logs; it leaves the flag as it is, so clearing it takes a separate
     * setSwitchAccount(false).
     */
    public void notifySwitchConnected() {
        IMLogUtil.xlogD("account switch connected");
    }
}
