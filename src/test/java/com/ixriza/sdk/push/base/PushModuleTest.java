/*
 * Runs the push module end to end, with LocalPushProvider set up as the content provider under its
 * authority in each test. The first test registers an email account using the code the backend
 * issued and checks that the token is sent for that user only after login, and again after the
 * provider renews it. The second test sends a push, checks that it is shown and handed to the
 * message callback, then opens the game from the notification. It checks that the open is reported
 * to the push server and as a business event, and that the notifications are cleared.
 */
package com.ixriza.sdk.push.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushprovider.LocalPushProvider;

@RunWith(RobolectricTestRunner.class)
public class PushModuleTest extends BackendTest {

    @Test
    public void theTokenReachesThePushServerOnceAUserLogsInAndAgainWhenItIsRefreshed() {
        Robolectric.setupContentProvider(LocalPushProvider.class, "com.ixriza.sdk.localpush");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Await.until(() -> ServerConfigManager.getInstance().getServerConfig().getUpdateTime() > 0);
        // With the config loaded but no one logged in, no token has been sent yet.
        assertTrue(backend.push.tokens.isEmpty());

        // The callbacks are not checked; progress is seen through the backend instead.
        UserApiActionCallback ignored = new UserApiActionCallback() {
        };
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(game, "push@mail.example", "passport_user_reg", ignored);
        // The backend keeps the last code it issued, and the test passes it on as the code the
        // user would enter.
        Await.until(() -> backend.accounts.lastCode != null);
        EmailApiManager.getInstance().registerWithEmail(game, "push@mail.example", "secret123", backend.accounts.lastCode, ignored);
        // Tokens are stored per user id, so this key appearing shows that the login finished and
        // the token followed.
        Await.until(() -> backend.push.tokens.containsKey(AccountProvider.getUserId()));
        String first = backend.push.tokens.get(AccountProvider.getUserId());
        assertEquals(PushManager.getInstance().getToken(), first);

        LocalPushProvider.renewToken();
        // The test waits for the stored token to change rather than for a count, because the map
        // holds one token per user.
        Await.until(() -> !first.equals(backend.push.tokens.get(AccountProvider.getUserId())));
        assertEquals(PushManager.getInstance().getToken(), backend.push.tokens.get(AccountProvider.getUserId()));
    }

    @Test
    public void aPushIsShownAndOpeningTheGameFromItReportsTheOpenAndClearsTheNotifications() {
        Robolectric.setupContentProvider(LocalPushProvider.class, "com.ixriza.sdk.localpush");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IxriZaCore.setGameActivity(game);
        List<String> received = new ArrayList<>();
        PushManager.getInstance().registerDidReceiveMessageCallback(received::add);
        // the config that clears notifications and reports opens has arrived
        Await.until(() -> ServerConfigManager.getInstance().getServerConfig().isNotificationClearAll());

        LocalPushProvider.send("Castle ready", "Upgrade done", Collections.<String, Object>singletonMap("page", "castle"), "task-7");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The callback received only the custom data, as JSON, without the title or body.
        assertEquals(Collections.singletonList("{\"page\":\"castle\"}"), received);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent gives the intent the PendingIntent would send, and launching an activity
        // with it plays the user's tap.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(Activity.class, opened).setup();
        Await.until(() -> backend.push.opened.size() == 1 && backend.reports.find("sdk_basic", "noticeopen") != null);
        // task-7, the id passed to send, identifies the push in both records.
        assertTrue(backend.push.opened.get(0).contains("task-7"));
        assertEquals("task-7", ((Map<?, ?>) backend.reports.find("sdk_basic", "noticeopen").get("values")).get("noticeid"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // Opening from the notification hands the payload to the callback a second time, making
        // two in all.
        assertEquals(2, received.size());
    }
}
