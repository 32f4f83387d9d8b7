/*
 * Turns an arriving push into a system notification. It parses the push JSON and builds an intent
 * that carries the raw JSON. The intent targets the game's activity, or the app's launcher when no
 * game activity is known. It is wrapped in a PendingIntent, and the notification is posted under a
 * fresh id. The same id serves as the PendingIntent's request code, so each notification keeps its
 * own extras.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;

/**
 * Shows a push as a notification whose tap opens the game with the push (KEY_PUSH_INFO), which
 * PushManager.checkPushMessage then keeps.
 */
public class PushNotificationManager {
    /**
     * Intent extra that holds the raw push JSON, under which the opened activity finds the push.
     */
    public static final String KEY_PUSH_INFO = "ixriza_push_info";
    /**
     * One notification channel for all pushes, created on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "ixriza_push";

    /**
     * Counts up from 1 for the life of the process; each value is used once, as both the
     * notification id and the request code.
     */
    private static int nextId = 1;

    public static void showNotification(Context context, String pushInfoJson) {
        PushInfo pushInfo = new Gson().fromJson(pushInfoJson, PushInfo.class);
        Activity game = IxriZaCore.getGameActivity();
        // The game activity's class is targeted directly when it is known; otherwise the launcher
        // intent is used, which is null when the package has none.
        Intent intent = game != null ? new Intent(context, game.getClass())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Nothing is shown when the JSON parses to null (for example an empty string) or no
        // activity can be targeted.
        if (pushInfo == null || intent == null) {
            return;
        }
        intent.putExtra(KEY_PUSH_INFO, pushInfoJson);
        // NEW_TASK lets the intent start from a non-activity context; CLEAR_TOP brings an existing
        // instance of the target to the front instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = nextId++;
        // PendingIntents whose intents match are told apart only by request code, so reusing a
        // code would let FLAG_UPDATE_CURRENT overwrite an earlier notification's extras.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // repeating this for each push leaves user changes in place.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system icon when the app's info has no icon (0).
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(pushInfo.getTitle())
                .setContentText(pushInfo.getContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
