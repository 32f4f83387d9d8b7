/*
 * Every SDK user callback is caught by a dynamic proxy that appends the method name to events.
 * Each test waits on that list through until(), which pumps the main looper and also plays any
 * activity the game started for a result: it builds that activity and feeds its result back into
 * IxriZaAccount.onActivityResult. That is how the Facebook and Google sign-in activities, seeded
 * with setTestAccount before each login, answer inside the test. Tests then check the logged-in
 * user id, the bound platforms and the backend records, and that a repeat login with the same
 * third-party identity returns the same account instead of creating another.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.AchievementsClient;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.UserGoogleModuleService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook and Google login and bind, Play Games and the channel login, through IxriZaAccount with
 * a game activity that is a FragmentActivity: the sign-in screens the SDK starts answer, and the
 * game hands their results to IxriZaAccount.onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends BackendTest {
    /**
     * Built fresh in setUp and made the SDK's game activity; until() and tap() read the activities
     * it started and the views it shows.
     */
    private FragmentActivity game;
    /**
     * Callback names in arrival order; JUnit creates a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IxriZaCore.setGameActivity(game);
        IxriZaAccount.setOnUserCallbackListener(recorder(OnUserCallbackListener.class));
        // Resetting after the listener is set leaves no logged-in user from an earlier test.
        AccountManager.getInstance().reset();
    }

    @Test
    public void facebookLoginRegistersAnUnknownUserThenLogsItInAgain() {
        FacebookActivity.setTestAccount("fb-7", "Fred Book");
        IxriZaAccount.loginWithPlatform(game, 5);
        until(() -> events.contains("onUserLoginSuccess"));
        String userId = IxriZaAccount.getUserInfo().getUserId();
        assertEquals("Fred Book", IxriZaAccount.getUserBindPlatformInfo(2).getUserName());
        assertTrue(IxriZaAccount.isAccountBound());
        // Account count before the second login; an equal count afterwards means the known
        // Facebook id logged back into its account and registered nothing new.
        int accounts = backend.accounts.byUserId.size();

        // Reset between logins, so the second one starts logged out and must find the account
        // again from the same Facebook id.
        AccountManager.getInstance().reset();
        IxriZaAccount.loginWithPlatform(game, 5);
        until(() -> events.size() == 2);
        assertEquals("[onUserLoginSuccess, onUserLoginSuccess]", events.toString());
        assertEquals(userId, IxriZaAccount.getUserInfo().getUserId());
        assertEquals(accounts, backend.accounts.byUserId.size());
    }

    @Test
    public void facebookCancelledOrFailedLogsNobodyIn() {
        // A null id and name make the Facebook screen answer without an account, which the first
        // login reports as a cancel.
        FacebookActivity.setTestAccount(null, null);
        IxriZaAccount.loginWithPlatform(game, 5);
        until(() -> !events.isEmpty());
        assertEquals("[onUserLoginCancel]", events.toString());

        // on the login screen a Facebook answer without a token is an error: a long toast, no login
        IxriZaAccount.login(game);
        until(() -> find(game.getWindow().getDecorView(), "Log in with Facebook") != null);
        tap("Log in with Facebook");
        // A successful result with no intent under the Facebook request code; the login screen
        // treats the missing token as an error and shows the toast waited for below.
        IxriZaAccount.onActivityResult(0xface, Activity.RESULT_OK, null);
        until(() -> "Could not connect to Facebook, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[onUserLoginCancel]", events.toString());
        // The cancel from the first attempt is still the only event, and there is still no user
        // id.
        assertEquals(null, IxriZaAccount.getUserInfo().getUserId());
    }

    @Test
    public void googleBindFromTheBindChoices() {
        // Checks that the google instance is registered as a GoogleManager before the bind flow
        // depends on it.
        assertTrue(UserInstanceManager.getInstance().getUserInstance("google") instanceof GoogleManager);
        List<String> bound = new ArrayList<>();
        IxriZaAccount.setOnGoogleBindListener(new OnGoogleBindListener() {
            @Override
            public void onBindSuccess(com.ixriza.sdk.user.base.model.IxriZaUserInfo userInfo) {
                // Records the name of the last bound platform, which should be the Google account
                // just added.
                bound.add(userInfo.getBindPlatforms().get(userInfo.getBindPlatforms().size() - 1).getUserName());
            }

            @Override
            public void onBindFailed() {
                bound.add("failed");
            }
        });
        FacebookActivity.setTestAccount("fb-8", "Bea Book");
        IxriZaAccount.loginWithPlatform(game, 5);
        until(() -> events.contains("onUserLoginSuccess"));
        // Seeded after the Facebook login, so only the bind step uses this Google account.
        SignInHubActivity.setTestAccount("gg-8", "bea@mail.example", "Bea Games");

        IxriZaAccount.showBindAccountView(game);
        until(() -> find(game.getWindow().getDecorView(), "Bind Google") != null);
        tap("Bind Google");
        // The recorder appends onUserBound's platform argument, which gives the string
        // "onUserBound 10".
        until(() -> events.contains("onUserBound 10"));
        assertEquals("[Bea Games]", bound.toString());
        assertTrue(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.GOOGLE));
        String userId = IxriZaAccount.getUserInfo().getUserId();
        // The backend keeps the Google name in the second platformNames slot of the same account.
        assertEquals("Bea Games", backend.accounts.byUserId.get(userId).platformNames[1]);

        // the Google account is now that account's: logging in with it gives the same account
        AccountManager.getInstance().reset();
        IxriZaAccount.loginWithPlatform(game, 10);
        // By now events holds the first login success, the bind and this login.
        until(() -> events.size() == 3);
        assertEquals(userId, IxriZaAccount.getUserInfo().getUserId());
    }

    @Test
    public void theGoogleModuleNeedsItsClientId() {
        try {
            // A bare SDKConfig has no google node, so initModule must throw
            // IllegalArgumentException before fail is reached.
            new UserGoogleModuleService().initModule(game, new SDKConfig());
            fail("started without a google node");
        } catch (IllegalArgumentException expected) {
            // The config error is also logged to the backend; the check waits for it, since the
            // log may arrive after the exception.
            until(() -> backend.logs.stream().anyMatch(log -> "\"GoogleConfigError\"".equals(String.valueOf(log.get("name")))));
        }
    }

    @Test
    public void achievementsAreKeptPerPlayer() {
        SignInHubActivity.setTestAccount("gg-a", "ann@mail.example", "Ann");
        IxriZaAccount.loginWithPlatform(game, 10);
        until(() -> events.contains("onUserLoginSuccess"));
        // Unlocking must be possible once a Google player is signed in.
        assertTrue(IxriZaAccount.isGoogleAchievementUnlockable());
        IxriZaAccount.incrementGoogleAchievement("battles", 2);
        // Increments of 2 and 3 add up to the 5 steps asserted for gg-a at the end.
        IxriZaAccount.incrementGoogleAchievement("battles", 3);

        SignInHubActivity.setTestAccount("gg-b", "ben@mail.example", "Ben");
        // A different Google player logs in, and the achievement calls below must go to that
        // player.
        IxriZaAccount.loginWithPlatform(game, 10);
        until(() -> events.size() == 2);
        IxriZaAccount.incrementGoogleAchievement("battles", 1);
        IxriZaAccount.unlockGoogleAchievement("first_win");
        // Waits on the unlock, which can reach the player's AchievementsClient after the call
        // returns.
        until(() -> AchievementsClient.of("gg-b").containsKey("first_win"));

        assertEquals("{battles=locked, 5 steps}", AchievementsClient.of("gg-a").toString());
        // Ben's single step does not add to Ann's 5, and his unlock leaves Ann's map untouched.
        assertEquals("{battles=locked, 1 steps, first_win=unlocked, 0 steps}", AchievementsClient.of("gg-b").toString());
    }

    @Test
    public void channelLoginRemembersTheChannelUser() {
        // With nothing remembered yet, platform 2 fails (the first onUserLoginFailed asserted
        // below), and the channel login then succeeds.
        IxriZaAccount.loginWithPlatform(game, 2);
        IxriZaAccount.loginWithChannel(game, "partner-a", "s1");
        until(() -> events.contains("onUserLoginSuccess"));
        String userId = IxriZaAccount.getUserInfo().getUserId();

        AccountManager.getInstance().reset();
        // With the channel user remembered, platform 2 now logs straight back into the same
        // account.
        IxriZaAccount.loginWithPlatform(game, 2);
        until(() -> events.size() == 3);
        assertEquals(userId, IxriZaAccount.getUserInfo().getUserId());
        IxriZaAccount.loginWithChannel(game, "partner-b", "s1");
        until(() -> events.size() == 4);
        // A different channel name with the same second argument gives a different account.
        assertNotEquals(userId, IxriZaAccount.getUserInfo().getUserId());
        // no channel login before: fails; WeChat, QQ, Instagram, unknown codes and no activity fail once
        IxriZaAccount.loginWithPlatform(game, 3);
        IxriZaAccount.loginWithPlatform(game, 4);
        IxriZaAccount.loginWithPlatform(game, 11);
        IxriZaAccount.loginWithPlatform(game, 42);
        IxriZaAccount.loginWithPlatform(null, 5);
        // These failures are asserted without waiting, so each of the last five calls must report
        // its failure before it returns.
        assertEquals("[onUserLoginFailed, onUserLoginSuccess, onUserLoginSuccess, onUserLoginSuccess, onUserLoginFailed, "
                + "onUserLoginFailed, onUserLoginFailed, onUserLoginFailed, onUserLoginFailed]", events.toString());
    }

    /** A listener that notes each call (with onUserBound's platform) but reloads, which earlier tests' logins decide. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every interface method goes through this handler and gets null back, so only void
        // methods can be recorded this way; args[0] is onUserBound's platform.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (!method.getName().equals("onUserReload")) {
                events.add(method.getName() + (method.getName().equals("onUserBound") ? " " + args[0] : ""));
            }
            return null;
        });
    }

    /** Runs the main looper until the condition holds; a screen the game starts for a result answers, as handed on. */
    private void until(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, checked after each round; a condition that never holds
        // fails the test with the events seen so far.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Advances the looper's clock by 50 ms each round, running the posted and delayed
            // tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // At most one started-for-result activity is taken per round; any further ones are
            // picked up in later rounds.
            IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null) {
                // The class comes from the intent's component, and setup runs the activity through
                // create, start and resume before its result code and intent are read.
                Activity screen = Robolectric.buildActivity(screenType(started), started.intent).setup().get();
                IxriZaAccount.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in 10 s: " + events);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenType(IntentForResult started) {
        try {
            // A class name that cannot be loaded is rethrown unchecked, so until() need not
            // declare the exception.
            return (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void tap(String text) {
        View view = find(game.getWindow().getDecorView(), text);
        // Climbs from the matching text to its nearest clickable ancestor, since a label inside a
        // row or button is often not clickable itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs whatever the click posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A hidden view prunes its whole subtree, so text inside a gone or invisible container is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the TextView's CharSequence, which need not be a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are walked last to first, so when several visible views carry the same
            // text, the one added last, which draws over the others, wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
