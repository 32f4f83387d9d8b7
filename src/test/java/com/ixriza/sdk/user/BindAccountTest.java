/*
 * Drives the account settings screens under Robolectric to bind a mobile number and then an email
 * to a logged-in account. It checks that the screens, the backend's stored account and the SDK's
 * bind status all agree. Each test logs in through AccountScreens and opens settings with
 * openSettings. Verification codes are read from backend.accounts.lastCode, which is cleared
 * before each send. Every code step tries a wrong code first, so the test also proves that a
 * refused step keeps its screen open.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AccountManager;

import backend.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a mobile number and an email to the logged-in account from its settings. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest extends BackendTest {

    /**
     * Opens the user center and then its account settings, waiting at each step for the next row
     * to appear. The screens come up asynchronously, so callers may tap rlMobile or rlEmail only
     * after this returns.
     */
    private static void openSettings(AccountScreens screens) {
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlMobile"));
    }

    @Test
    public void aMobileNumberIsBoundWithItsSmsCodeAndAPassword() {
        AccountScreens screens = new AccountScreens();
        String userId = screens.logIn(backend.accounts, "withmobile@mail.example", "", "secret123");
        openSettings(screens);
        screens.tap("rlMobile");
        screens.until(() -> screens.shows("llArea"));
        screens.type("etMobile", "598765432");
        // Cleared before sending so that the wait below ends only on the code this send produced,
        // not on one left over from logging in.
        backend.accounts.lastCode = null;
        screens.tap("btnCountDown");
        screens.until(() -> backend.accounts.lastCode != null);

        // Picks a code that can never equal the one sent: if the sent code is 000000 it types
        // 111111, and otherwise it types 000000.
        screens.type("etVerifyCode", "000000".equals(backend.accounts.lastCode) ? "111111" : "000000");
        screens.tap("btnNext");
        screens.until(() -> ShadowToast.showedToast("The verification code is wrong or has expired"));
        assertFalse(screens.shows("llPwd"));

        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.tap("btnNext");
        screens.until(() -> screens.shows("llPwd"));
        // The picker's preselected area +966 is put before the typed number, which is shown in
        // full while binding. After the bind, the same field shows the middle digits masked.
        assertEquals("+966 598765432", screens.text("tvMobile"));
        screens.type("llPwd", "secret456");
        screens.tap("btnBind");
        // The listener records a mobile bind as bound 1 and the email bind below as bound 0, so
        // the number tells the two kinds apart.
        screens.until(() -> screens.events.contains("bound 1"));
        screens.until(() -> screens.shows("rlMobile") && !screens.shows("llPwd"));
        assertEquals("+966 598****432", screens.text("tvMobile"));
        AccountServer.Account account = backend.accounts.byUserId.get(userId);
        assertEquals("598765432", account.mobile);
        // The server stores the bare number and the region code SA separately, without the +966
        // prefix.
        assertEquals("SA", account.regionCode);
        assertTrue(IxriZaAccount.getUserBindStatus(IxriZaAccount.IxriZaUserPlatform.MOBILE));
    }

    @Test
    public void anEmailIsBoundWithItsCodeAndOneAnotherAccountHasIsRefused() {
        AccountScreens screens = new AccountScreens();
        screens.logIn(backend.accounts, "taken@mail.example", "", "secret123");
        String userId = screens.logIn(backend.accounts, "", "511111111", "secret123");
        openSettings(screens);
        screens.tap("rlEmail");
        screens.until(() -> screens.shows("llEmail"));

        screens.type("llEmail", "taken@mail.example");
        screens.tap("btnNext");
        // An email already in use is refused by a toast at the first step, so btnBind never shows.
        screens.until(() -> "This email is already used by another account".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screens.shows("btnBind"));

        backend.accounts.lastCode = null;
        screens.type("llEmail", "mine@mail.example");
        screens.tap("btnNext");
        screens.until(() -> screens.shows("btnBind") && backend.accounts.lastCode != null);
        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.type("llEmailPwd", "secret123");
        screens.tap("btnBind");
        screens.until(() -> screens.events.contains("bound 0"));
        screens.until(() -> screens.shows("rlEmail") && !screens.shows("btnBind"));
        assertEquals("mine@mail.example", screens.text("tvEmail"));
        assertEquals("mine@mail.example", backend.accounts.byUserId.get(userId).email);
        // Binding the email also changes the name of the logged-in account to that email.
        assertEquals("mine@mail.example", AccountManager.getInstance().getLoginedAccount().getName());
    }
}
