/*
 * Test helper that holds the game activity and whichever SDK screen was started last, and records
 * the game listener's callbacks as strings. Tests create it, may log in an account with logIn,
 * then drive the screens with tap and type and wait with until. Each round of until advances the
 * main looper 50 ms. It also builds any activity that the top one started, so later lookups search
 * the new screen. Views are looked up by resource id name in the top window, among visible views
 * only.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.MobileApiManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.AccountServer;

import org.robolectric.Robolectric;

/** The game's activity with the account screens over it, driven as a person does, and the game's listener. */
final class AccountScreens implements OnUserCallbackListener {
    final Activity game;
    /**
     * The last screen opened by until; view, shows and text all search this activity.
     */
    private Activity top;
    /**
     * One string per listener callback, cleared after logIn so tests only see what happens later.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Set by onUserLoginSuccess; logIn waits until it is non-null.
     */
    IxriZaUserInfo loggedIn;

    AccountScreens() {
        this(Activity.class);
    }

    /** A game whose activity is of that type (a FragmentActivity shows the screens in itself). */
    AccountScreens(Class<? extends Activity> gameType) {
        // setup takes the activity through create, start and resume, so it has a window to search.
        game = Robolectric.buildActivity(gameType).setup().get();
        top = game;
        // Registering it as the game activity lets the SDK start its screens from it.
        IxriZaCore.setGameActivity(game);
    }

    /** An account the server has, logged in with the SDK's email or mobile login; its user id. */
    String logIn(AccountServer server, String email, String mobile, String password) {
        AccountServer.Account account = new AccountServer.Account();
        // Example: with 2 accounts on the server and nanoTime % 1000 equal to 42, the id is "u" +
        // 3 + 42, giving "u342".
        account.userId = "u" + (server.byUserId.size() + 1) + System.nanoTime() % 1000;
        account.email = email;
        account.mobile = mobile;
        // Only a mobile account gets an area and region code; an email account leaves both empty.
        account.areaCode = mobile.isEmpty() ? "" : "+966";
        account.regionCode = mobile.isEmpty() ? "" : "SA";
        // The server holds the password in the form PwdUtil.encryptSDKPwd gives, while the login
        // calls below take the plain one.
        account.password = PwdUtil.encryptSDKPwd(password);
        server.add(account);
        // The listener is set before logging in so that onUserLoginSuccess reaches this object.
        IxriZaAccount.setOnUserCallbackListener(this);
        // Reset so that the wait below cannot pass on an earlier login.
        loggedIn = null;
        // An empty email chooses the mobile login, always with the area code +966.
        if (email.isEmpty()) {
            MobileApiManager.getInstance().loginWithMobile(game, "+966", mobile, password, null);
        } else {
            EmailApiManager.getInstance().loginWithEmail(game, email, password, null);
        }
        until(() -> loggedIn != null);
        // Events from the login are dropped so that tests start from an empty list.
        events.clear();
        return account.userId;
    }

    /** Runs the main looper, time going by, until the condition holds; opens the screens started meanwhile. */
    void until(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, not the looper's clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only the next activity started from the current top is opened, so at most one new
            // screen per round.
            Intent started = shadowOf(top).getNextStartedActivity();
            if (started != null) {
                top = Robolectric.buildActivity(UcProxy.type(started), started).setup().get();
            }
            // The condition is checked after the new screen is built, so it can inspect that
            // screen.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which is the only exit from the loop besides the
                // return.
                fail("condition not met in 10 s");
            }
        }
    }

    Activity top() {
        return top;
    }

    /** The shown view of that id on the screen on top. */
    View view(String idName) {
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View found = find(top.getWindow().getDecorView(), id);
        assertNotNull(idName, found);
        return found;
    }

    boolean shows(String idName) {
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        // A finishing top screen counts as showing nothing, even though its views remain.
        return !top.isFinishing() && find(top.getWindow().getDecorView(), id) != null;
    }

    private static View find(View view, int id) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are searched from last to first, so when ids repeat the child drawn on top
            // wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void tap(String idName) {
        view(idName).performClick();
        // One round of until processes the click's effects and opens any screen it started.
        until(() -> true);
    }

    /** Types into the field of that id, or into the first one in the box of that id. */
    void type(String idName, String text) {
        View field = view(idName);
        // When the id names a container, the field inside it is used: etEmail inside llEmail, and
        // etPwd for any other container.
        if (!(field instanceof EditText)) {
            field = field.findViewById(top.getResources().getIdentifier(
                    idName.equals("llEmail") ? "etEmail" : "etPwd", "id", top.getPackageName()));
        }
        ((EditText) field).setText(text);
        until(() -> true);
    }

    String text(String idName) {
        return ((android.widget.TextView) view(idName)).getText().toString();
    }

    @Override
    public void onUserLoginSuccess(IxriZaUserInfo userInfo) {
        loggedIn = userInfo;
        events.add("loginSuccess " + userInfo.getUserId());
    }

    @Override
    public void onUserLoginCancel() {
        events.add("loginCancel");
    }

    @Override
    public void onUserLoginFailed() {
        events.add("loginFailed");
    }

    @Override
    public void onUserBound(int bindType) {
        events.add("bound " + bindType);
    }

    @Override
    public void onUserReload() {
        events.add("reload");
    }

    @Override
    public void onUserInfoChanged(int statusCode, IxriZaUserInfo userInfo) {
        events.add("infoChanged " + statusCode);
    }

    @Override
    public void onHikitsugiLoginFailed(int errCode, String errMsg) {
        events.add("hikitsugiFailed " + errCode);
    }

    private static final class UcProxy {
        @SuppressWarnings("unchecked")
        static Class<? extends Activity> type(Intent intent) {
            try {
                // The class named in the intent's component is loaded so Robolectric can build
                // that activity; an unknown class becomes an IllegalStateException.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
