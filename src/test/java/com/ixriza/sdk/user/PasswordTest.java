/*
 * Exercises the two ways a login password changes: the settings form that needs the old password,
 * and the reset reached from the login dialog's forgot link, which takes a mailed code. Outcomes
 * are checked through the toasts shown and which fields stay visible, since a refused step keeps
 * its form. The change test also confirms the result by logging in through EmailApiManager with
 * the old and new passwords.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password in the account settings; resetting it by a mailed code from the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends BackendTest {

    /**
     * Logs in without the dialog and blocks until a callback fires. It returns "success" or
     * "failed", taken from the first callback that arrived.
     */
    private static String logInWith(AccountScreens screens, String email, String password) {
        List<String> result = new ArrayList<>();
        EmailApiManager.getInstance().loginWithEmail(screens.game, email, password, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                result.add("success");
            }

            @Override
            public void onFailed() {
                result.add("failed");
            }
        });
        // The callbacks arrive asynchronously, so result is read only once it holds an entry.
        screens.until(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void theOldPasswordChangesToTheNewOneAndAWrongOldOneIsRefused() {
        AccountScreens screens = new AccountScreens();
        screens.logIn(backend.accounts, "change@mail.example", "", "secret123");
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlResetPwd"));
        screens.tap("rlResetPwd");
        screens.until(() -> screens.shows("llOldPwd"));

        // no verified email and no mobile number: no way to reset it here
        screens.tap("tvForget");
        screens.until(() -> screens.shows("tvContent"));
        assertTrue(screens.text("tvContent").startsWith("No verified email or mobile number"));
        screens.tap("ivClose");
        screens.until(() -> !screens.shows("tvContent"));

        screens.type("llOldPwd", "wrong123");
        screens.type("llNewPwd", "newpass456");
        screens.type("llReNewPwd", "newpass456");
        screens.tap("btnConfirm");
        // A wrong old password is refused by a toast, and the form stays open for another try.
        screens.until(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screens.shows("llOldPwd"));

        // Only the old password is retyped; the new and repeated fields keep their values from the
        // refused attempt.
        screens.type("llOldPwd", "secret123");
        screens.tap("btnConfirm");
        // infoChanged 1 is what the listener records after the change. From then on the old
        // password fails and the new one succeeds.
        screens.until(() -> screens.events.contains("infoChanged 1") && !screens.shows("llOldPwd"));
        assertEquals("failed", logInWith(screens, "change@mail.example", "secret123"));
        assertEquals("success", logInWith(screens, "change@mail.example", "newpass456"));
    }

    @Test
    public void aMailedCodeResetsThePasswordAndTheDialogComesBackWithTheEmail() {
        AccountScreens screens = new AccountScreens();
        screens.logIn(backend.accounts, "reset@mail.example", "", "secret123");
        // Resetting the manager and clearing loggedIn logs the player out locally while the
        // account stays on the server, so the login dialog opens fresh.
        AccountManager.getInstance().reset();
        screens.loggedIn = null;
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.shows("rvLoginTypes"));
        ((RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        screens.until(() -> screens.shows("btnSignIn"));
        // The email is typed before tapping forget so the reset form can be checked to carry it
        // over.
        screens.type("etEmail", "reset@mail.example");
        screens.tap("tvForget");
        screens.until(() -> screens.shows("rlMobile"));
        screens.tap("rlEmail");
        screens.until(() -> screens.shows("llNewPwd"));
        assertEquals("reset@mail.example", screens.text("etEmail"));

        backend.accounts.lastCode = null;
        screens.tap("btnCountDown");
        screens.until(() -> backend.accounts.lastCode != null);
        // Any code other than the one sent must be refused, and the new password form must stay.
        screens.type("etVerifyCode", "000000".equals(backend.accounts.lastCode) ? "111111" : "000000");
        screens.type("llNewPwd", "reset456");
        screens.tap("btnConfirm");
        screens.until(() -> ShadowToast.showedToast("The verification code is wrong or has expired"));
        assertTrue(screens.shows("llNewPwd"));

        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.tap("btnConfirm");
        screens.until(() -> !screens.shows("llNewPwd"));
        assertEquals("Password reset", ShadowToast.getTextOfLatestToast());
        // After the reset the dialog goes back to sign-in with the email still filled in, and the
        // new password then logs in.
        assertTrue(screens.shows("btnSignIn"));
        assertEquals("reset@mail.example", screens.text("etEmail"));
        screens.type("etPwd", "reset456");
        screens.tap("btnSignIn");
        screens.until(() -> screens.loggedIn != null && "reset@mail.example".equals(screens.loggedIn.getName()));
    }
}
