/*
 * Walks a new player through the login dialog's email registration and back in through the email
 * sign-in form. After each step it checks the listener's events, the server's account record and
 * the SDK's account and bind queries. A second test opens the register page in landscape, where a
 * list of other ways to register is shown.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.ui.UCProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Registration by email on the screens, then logging in again through the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginTest extends BackendTest {

    @Test
    public void registerByEmailOnTheScreensThenLogInWithTheDialog() {
        AccountScreens screens = new AccountScreens();
        IxriZaAccount.setOnUserCallbackListener(screens);
        IxriZaAccount.login(screens.game);
        // The login dialog is hosted by UCProxyActivity, and its login type list shows once it has
        // started.
        screens.until(() -> screens.top() instanceof UCProxyActivity && screens.shows("rvLoginTypes"));

        screens.tap("tvReg");
        // Next with an empty email is refused locally by a toast, and no passport request reaches
        // the backend.
        screens.tap("btnNext");
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.answered.stream().noneMatch(a -> a.startsWith("/passport/")));

        screens.type("etEmail", "new@mail.example");
        screens.tap("btnNext");
        // The registration form and the sent code must both be present before the code is typed.
        screens.until(() -> screens.shows("btnReg") && backend.accounts.lastCode != null);
        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.type("etPwd", "secret123");
        screens.tap("btnReg");
        screens.until(() -> screens.loggedIn != null);
        String userId = screens.loggedIn.getUserId();
        assertEquals("new@mail.example", backend.accounts.byUserId.get(userId).email);
        assertEquals("new@mail.example", IxriZaAccount.getUserInfo().getName());
        assertTrue(IxriZaAccount.isAccountBound());
        assertTrue(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.EMAIL));
        assertEquals(0, IxriZaAccount.getUserBindPlatformInfo(0).getPlatformCode());
        // Waits for the dialog's activity to finish after registering before a second login
        // starts.
        screens.until(() -> screens.top().isFinishing());

        // logged out (a new session is asked for), the dialog logs the registered account in again
        AccountManager.getInstance().reset();
        // After the reset the user info object is still returned, but its user id is null.
        assertEquals(null, IxriZaAccount.getUserInfo().getUserId());
        assertFalse(IxriZaAccount.isAccountBound());
        screens.loggedIn = null;
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.shows("rvLoginTypes"));
        screens.view("rvLoginTypes");
        ((androidx.recyclerview.widget.RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        screens.until(() -> screens.shows("btnSignIn"));
        screens.type("etEmail", "new@mail.example");
        screens.type("etPwd", "wrong1");
        screens.tap("btnSignIn");
        // A wrong password leaves loggedIn null and keeps the sign-in form open.
        screens.until(() -> "The account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, screens.loggedIn);
        assertTrue(screens.shows("btnSignIn"));

        screens.type("etPwd", "secret123");
        screens.tap("btnSignIn");
        screens.until(() -> screens.loggedIn != null);
        assertEquals(userId, screens.loggedIn.getUserId());
        // Exactly three events, with reload between the two successes, and both successes carry
        // the same user id.
        assertEquals("[loginSuccess " + userId + ", reload, loginSuccess " + userId + "]", screens.events.toString());
        // the account is remembered in the dropdown of the dialog
        assertEquals("new@mail.example", com.ixriza.sdk.user.base.UserLoginCacheManager.getUserList().get(0).getName());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheEmailRegisterPageOffersRegisteringByMobile() {
        AccountScreens screens = new AccountScreens();
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.top() instanceof UCProxyActivity && screens.shows("rvLoginTypes"));
        screens.tap("tvReg");
        // The list fills after the page shows, so the test waits for a laid-out child before
        // reading the first one.
        screens.until(() -> screens.shows("rvThirdParty") && ((RecyclerView) screens.view("rvThirdParty")).getChildCount() > 0);
        View first = ((RecyclerView) screens.view("rvThirdParty")).getChildAt(0);
        assertEquals("Register with mobile number", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
    }
}
