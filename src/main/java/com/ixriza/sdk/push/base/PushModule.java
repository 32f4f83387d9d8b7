/*
 * Wires PushManager into the app's lifecycle and the SDK's events. init runs once at startup. It
 * registers an instance with EventBus so that onServerConfig is called, and adds lifecycle
 * callbacks that check each new activity's intent for a push and handle a kept push on resume.
 * Push providers call onMessageReceived, and login code calls onUserLogin. Token registration is
 * tried from both the login path and the server-config path, since either may come first.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs PushManager with the SDK: the token goes to the push server once the SDK is ready (its
 * server config has come) and a user is logged in; an activity opened from a notification has
 * its push kept and handled; an arriving push is shown and its custom info handed to the game's
 * callback.
 */
public class PushModule {

    public static void init(Application application) {
        // EventBus keeps the registered instance; calling init twice registers a second one, and
        // each server config is then handled twice.
        EventBus.getDefault().register(new PushModule());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity is checked, not only the game's, because a notification
                // may open the launcher activity.
                PushManager.getInstance().checkPushMessage(activity, activity.getIntent());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Tried on every resume of any activity.
                PushManager.getInstance().handlePendingMessage();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A push module hands each arriving push (PushInfo as JSON) here.
     */
    public static void onMessageReceived(Context context, String pushInfoJson) {
        // The notification is shown first, from the raw JSON; the string is then parsed again here
        // for the custom info.
        PushNotificationManager.showNotification(context, pushInfoJson);
        PushInfo pushInfo = new Gson().fromJson(pushInfoJson, PushInfo.class);
        // A message without custom info is only shown and never handed to the game.
        if (pushInfo != null && pushInfo.getCustomInfo() != null) {
            PushInfoHandler.handleCustomInfo(pushInfo.getCustomInfo());
        }
    }

    /**
     * Once a user has logged in.
     */
    public static void onUserLogin() {
        PushManager.getInstance().registerTokenToServer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfig(ServerConfigEvent event) {
        // Runs on the main thread, whatever thread posted the event; the ready mark is set before
        // the registration attempt that follows it.
        PushManager.getInstance().markReady();
        PushManager.getInstance().registerTokenToServer();
    }
}
