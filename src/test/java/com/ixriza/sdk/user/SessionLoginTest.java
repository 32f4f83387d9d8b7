/*
 * Drives the email account flow end to end against the test backend. Asking twice for a
 * registration code gives success and then too-often. Registering with the code the backend last
 * issued logs the account in. After memory is cleared, login is expected to reuse the stored
 * session, and once the backend no longer knows that session, the login dialog appears instead.
 * Every callback appends one word to a single list, so each wait keys off that list's size and the
 * final order can be asserted as a string.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** A remembered session logs in without a screen; codes cannot be asked for again at once. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest extends BackendTest {

    @Test
    public void aRememberedSessionLogsInOnTheNextStartWithoutAScreenAndAnExpiredOneAsksAgain() {
        AccountScreens screens = new AccountScreens();
        List<String> steps = new ArrayList<>();
        UserApiActionCallback record = new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                steps.add("success");
            }

            @Override
            public void onFailed() {
                steps.add("failed");
            }

            @Override
            public void onSendTooOften() {
                steps.add("tooOften");
            }
        };
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(screens.game, "kept@mail.example", "passport_user_reg", record);
        screens.until(() -> steps.size() == 1);
        // Same address and purpose again right after the first send; the test expects the
        // onSendTooOften branch rather than a second code.
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(screens.game, "kept@mail.example", "passport_user_reg", record);
        screens.until(() -> steps.size() == 2);
        assertEquals("[success, tooOften]", steps.toString());

        // backend.accounts.lastCode is read only after the first send has been answered, so it
        // already holds the code issued for it.
        EmailApiManager.getInstance().registerWithEmail(screens.game, "kept@mail.example", "secret123",
                backend.accounts.lastCode, record);
        screens.until(() -> steps.size() == 3);
        // Kept so the remembered-session login below can be checked against the same user.
        String userId = AccountManager.getInstance().getUserId();

        // the next start: nothing in memory, the account and its session in the app's storage
        AccountManager.getInstance().clear();
        IxriZaAccount.setOnUserCallbackListener(screens);
        screens.loggedIn = null;
        // The index of the next answered request, so the assertion below checks that the very
        // first request of this login is the session check.
        int requests = backend.answered.size();
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.loggedIn != null);
        assertEquals(userId, screens.loggedIn.getUserId());
        assertEquals("/passport/verifySession SUCCESS", backend.answered.get(requests));
        // No activity was started, meaning the login finished without showing any screen.
        assertNull(shadowOf(screens.game).getNextStartedActivity());

        // a session the server no longer knows: the login dialog asks for the password again
        backend.accounts.byUserId.get(userId).userId = "gone";
        AccountManager.getInstance().clear();
        screens.loggedIn = null;
        IxriZaAccount.login(screens.game);
        screens.until(() -> screens.shows("btnSignIn"));
        // The listener must not hear a login while the dialog waits for the password.
        assertNull(screens.loggedIn);
        assertTrue(backend.answered.contains("/passport/verifySession BUSINESS_SESSION_INVALID"));
    }
}
