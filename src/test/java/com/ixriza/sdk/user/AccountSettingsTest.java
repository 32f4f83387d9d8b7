/*
 * Tests the user center against the test backend. Without a logged-in account it shows a toast and
 * starts nothing. After an email login it shows the name, the ID and an unverified email, and the
 * account setting screen lists the email, mobile and password rows. A second test asks for a
 * verification mail, opens the mailed link over HTTP, rebuilds the settings fragment's view and
 * taps the email row, and then sees the account marked verified with exactly one toast. A last
 * test gives EmailAccountStatusView no account.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView;
import com.ixriza.sdk.user.ui.AccountSettingFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user center and its account settings; an email verified by the link the server mails. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends BackendTest {

    @Test
    public void theUserCenterOpensOnlyForALoggedInAccountAndShowsItsBindStatus() {
        AccountScreens screens = new AccountScreens();
        // Dropping any logged-in account makes showUserCenter find none.
        AccountManager.getInstance().clear();
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> "Could not get your account. Please log in first.".equals(ShadowToast.getTextOfLatestToast()));
        // Without an account, no user center screen is started.
        assertNull(shadowOf(screens.game).getNextStartedActivity());

        String userId = screens.logIn(backend.accounts, "center@mail.example", "", "secret123");
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        assertEquals("center@mail.example", screens.text("tvUserName"));
        assertEquals("ID: " + userId, screens.text("tvUserId"));
        // The red dot shows for this account, whose email is not verified yet.
        assertTrue(screens.shows("ivAccountRedDot"));

        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlMobile"));
        assertEquals("center@mail.example", screens.text("tvEmail"));
        assertEquals("Unverified", screens.text("tvUnCheckLabel"));
        assertTrue(screens.shows("ivMobileArror"));
        // The account has no mobile, so its text is empty.
        assertEquals("", screens.text("tvMobile"));
        assertTrue(screens.shows("rlResetPwd"));
        // The reset password row shows while the security password row stays hidden.
        assertFalse(screens.shows("rlSecurityPwd"));
    }

    @Test
    public void anUnverifiedEmailIsVerifiedByTheLinkTheServerMails() throws Exception {
        AccountScreens screens = new AccountScreens();
        screens.logIn(backend.accounts, "verify@mail.example", "", "secret123");
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlEmail"));

        screens.tap("rlEmail");
        screens.until(() -> screens.shows("btnSend"));
        assertEquals("verify@mail.example", screens.text("tvEmail"));
        // Cleared so that the link read afterwards must come from this send.
        backend.accounts.lastMailLink = null;
        screens.tap("btnSend");
        // The send screen closes once the mail has been sent.
        screens.until(() -> !screens.shows("btnSend"));
        String link = backend.accounts.lastMailLink;
        assertTrue(link, link.startsWith("http://127.0.0.1:"));
        // Sending the mail alone does not mark the account verified.
        assertFalse(AccountManager.getInstance().getLoginedAccount().hasEmailVerified());

        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        // Opening the link happens on the server only; the client's account still says unverified
        // until it asks again.
        assertEquals(200, page.getResponseCode());
        // the settings screen's view is made again (as when it comes back), and answers once
        Fragment settings = settings(((FragmentActivity) screens.top()).getSupportFragmentManager());
        // Detaching and then attaching with commitNow rebuilds the fragment's view at once, before
        // the click.
        settings.getParentFragmentManager().beginTransaction().detach(settings).commitNow();
        settings.getParentFragmentManager().beginTransaction().attach(settings).commitNow();
        // The count is taken before the click, so the +1 below proves one toast even though the
        // view was made twice.
        int toasts = ShadowToast.shownToastCount();
        // The click is performed directly rather than with tap, so that the until below does all
        // the looper work.
        screens.view("rlEmail").performClick();
        screens.until(() -> "Your email is verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(AccountManager.getInstance().getLoginedAccount().hasEmailVerified());
        assertEquals("", screens.text("tvUnCheckLabel"));
        assertFalse(screens.shows("ivEmailArror"));
        // a link opens once
        assertEquals(404, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
    }

    /**
     * Searches depth-first through nested child fragment managers and returns the first
     * AccountSettingFragment, or null when there is none.
     */
    private static Fragment settings(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = fragment instanceof AccountSettingFragment ? fragment : settings(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theBindStatusOfNoAccountShowsNoAccount() {
        EmailAccountStatusView status = new EmailAccountStatusView(Robolectric.buildActivity(Activity.class).setup().get());
        // With no account, tvEmail is left empty rather than the call throwing.
        status.setAccountInfo(null);
        assertEquals("", ((TextView) status.findViewById(R.id.tvEmail)).getText().toString());
    }
}
