/*
 * Registers an account through EmailApiManager so that its session is remembered, then drops the
 * login from AccountManager. It then picks the account from the login dialog's dropdown and checks
 * that it logs back in by verifying the session rather than by a password login. backend.answered
 * lists every request the backend served, which is how the test tells the two routes apart.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account picked from the login dialog's list of remembered ones logs in with its session. */
@RunWith(RobolectricTestRunner.class)
public class PickRememberedAccountTest extends BackendTest {

    @Test
    public void aPickedAccountLogsInWithItsRememberedSession() {
        AccountScreens screens = new AccountScreens();
        // A one-element array, because the anonymous callback can change captured state only
        // through a reference.
        boolean[] done = new boolean[1];
        UserApiActionCallback record = new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        };
        // No callback is passed, so the wait is on the server's lastCode instead.
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(screens.game, "picked@mail.example", "passport_user_reg", null);
        screens.until(() -> backend.accounts.lastCode != null);
        EmailApiManager.getInstance().registerWithEmail(screens.game, "picked@mail.example", "secret123",
                backend.accounts.lastCode, record);
        screens.until(() -> done[0]);
        String userId = AccountManager.getInstance().getUserId();
        // Logs out locally; the remembered account the dropdown shows later is not cleared by
        // this.
        AccountManager.getInstance().reset();

        IxriZaAccount.setOnUserCallbackListener(screens);
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.shows("rvLoginTypes"));
        ((RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        screens.until(() -> screens.shows("btnSignIn"));
        // Other text is typed first so the test can see the pick replace it.
        screens.type("etEmail", "someone else");
        screens.tap("ivArrow");
        // The dropdown is a PopupWindow outside the activity's view tree, so it is fetched through
        // Robolectric's shadow of the application.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(com.ixriza.sdk.user.base.R.id.rvEmail);
        screens.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // A condition that holds at once gives the pick's updates one pass of until before the
        // fields are read.
        screens.until(() -> true);
        assertEquals("picked@mail.example", ((EditText) screens.view("etEmail")).getText().toString());
        // For a picked account, the password field is filled with the text "password", not the
        // password that was registered.
        assertEquals("password", ((EditText) screens.view("etPwd")).getText().toString());

        // Counts the requests served so far, so that only those after the tap are searched for the
        // session check.
        int requests = backend.answered.size();
        screens.tap("btnSignIn");
        screens.until(() -> screens.loggedIn != null);
        assertEquals(userId, screens.loggedIn.getUserId());
        assertTrue(backend.answered.subList(requests, backend.answered.size()).contains("/passport/verifySession SUCCESS"));
        // No login request is served anywhere in the test, registration included.
        assertTrue(backend.answered.stream().noneMatch(a -> a.startsWith("/passport/login")));
    }
}
