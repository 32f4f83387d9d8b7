/*
 * Holds the registered login instances and sends each login event to all of them in registration
 * order. Registration and lookup are synchronized, and each broadcast loops over a copy of the
 * list.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered ways of logging in. The passport ones (Passport, Email, Mobile) are registered
 * when it is first used; platform modules register theirs.
 */
public class UserInstanceManager {
    private final List<IUserInstance> instances = new ArrayList<>();

    private UserInstanceManager() {
        instances.add(PassportManager.getInstance());
        instances.add(EmailApiManager.getInstance());
        instances.add(MobileApiManager.getInstance());
    }

    private static final class Holder {
        private static final UserInstanceManager INSTANCE = new UserInstanceManager();
    }

    public static UserInstanceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null instances and instances already in the list, compared with equals, are ignored, so
     * registering twice has no effect.
     */
    public synchronized void registerUserInstance(IUserInstance instance) {
        if (instance != null && !instances.contains(instance)) {
            instances.add(instance);
        }
    }

    /** The registered instance of that name, or null. */
    public synchronized IUserInstance getUserInstance(String name) {
        for (IUserInstance instance : instances) {
            // The first instance whose name matches wins; a null name always gives null.
            if (name != null && name.equals(instance.getName())) {
                return instance;
            }
        }
        return null;
    }

    /**
     * The copy is taken under the lock, and instances are called outside it. An instance that
     * registers another one during a broadcast does not disturb the loop, and the new instance
     * only hears later events.
     */
    private synchronized List<IUserInstance> all() {
        return new ArrayList<>(instances);
    }

    public void onBeforeLogin() {
        for (IUserInstance instance : all()) {
            instance.onBeforeLogin();
        }
    }

    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        for (IUserInstance instance : all()) {
            instance.onRemoteLoginSuccess(accountInfo);
        }
    }

    public void onRemoteLoginFailed() {
        for (IUserInstance instance : all()) {
            instance.onRemoteLoginFailed();
        }
    }

    public void onRemoteVerifySessionIdFailed(String name) {
        for (IUserInstance instance : all()) {
            instance.onRemoteVerifySessionIdFailed(name);
        }
    }
}
