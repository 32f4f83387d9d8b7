/*
 * Tests the security password from end to end. It covers turning it on from the settings switch
 * and being asked for it before changing the login password or binding an email. It also covers
 * changing and resetting it, turning it off with the password or with a texted code, and the
 * server config lists of servers and VIP levels that decide who gets the feature. Each test plays
 * on server 101 at VIP level 3 and waits for the server config first. After every login it waits
 * for a new SecurityPwdSwitchStatusChangedEvent, counted through EventBus, so the switch state
 * read afterwards belongs to that login. The teardown publishes the all lists again because
 * enabledFor narrows them on the backend.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.PassportManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The security password: turned on, asked for before a sensitive action, changed, turned off, reset; who has it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPwdTest extends BackendTest {
    private AccountScreens screens;

    /**
     * Counts switch status events. logIn compares the count with its value from before the call,
     * so it can tell when the status for the new login has arrived.
     */
    private int switchEvents;

    @Before
    public void aPlayerTheFeatureIsFor() {
        // The feature is off until the game has given a server and a VIP level (as
        // itIsForThePlayersOfTheListedServersAndVipLevels checks), so both are set before anything
        // else.
        IxriZaCore.setGameServerId("101");
        IxriZaCore.setGamePlayerVipLevel("3");
        screens = new AccountScreens();
        // Registered before any login so that no switch event is missed; it is unregistered in the
        // @After method.
        EventBus.getDefault().register(this);
        configArrived();
    }

    private void configArrived() {
        // The config counts as arrived once the SDK's update time equals the one the backend
        // publishes.
        screens.until(() -> ServerConfigManager.getInstance().getServerConfig().getUpdateTime()
                == backend.serverConfig.getUpdateTime());
    }

    /** The next test's app starts with the stand-in's own lists again. */
    @After
    public void theFeatureForEveryPlayerAgain() {
        EventBus.getDefault().unregister(this);
        // Puts back the all lists, which enabledFor may have replaced with narrower ones.
        backend.serverConfig.publishSafePass(true, Arrays.asList("all"), Arrays.asList("all"));
    }

    @Subscribe
    public void onSwitchStatus(SecurityPwdSwitchStatusChangedEvent event) {
        switchEvents++;
    }

    /** Logs in (a new account, or again) and waits for the status the SDK reads after each login. */
    private String logIn(String email, String mobile) {
        // Read before the login so that only an event raised by this login ends the wait.
        int before = switchEvents;
        String userId = null;
        // A non-null mobile makes a new account through AccountScreens and returns its id. A null
        // mobile logs an existing email account in again with secret123 and returns null. loggedIn
        // is cleared first so the wait sees the new login.
        if (mobile != null) {
            userId = screens.logIn(backend.accounts, email, mobile, "secret123");
        } else {
            screens.loggedIn = null;
            EmailApiManager.getInstance().loginWithEmail(screens.game, email, "secret123", null);
        }
        screens.until(() -> screens.loggedIn != null && switchEvents > before);
        return userId;
    }

    private void openSettings() {
        IxriZaAccount.showUserCenter(screens.game);
        screens.until(() -> screens.shows("rlAccountSetting"));
        screens.tap("rlAccountSetting");
        screens.until(() -> screens.shows("rlMobile"));
    }

    private boolean switchOn() {
        return ((SwitchCompat) screens.view("switchSecurityPwd")).isChecked();
    }

    /** Runs a request of the SDK and waits for it to end: "success" or "complete" (refused). */
    private String request(Consumer<UserApiActionCallback> call) {
        // A refused request calls only onComplete, while a successful one adds "success" before
        // "complete". So the wait is on "complete", and the first entry tells the outcome.
        List<String> result = new ArrayList<>();
        call.accept(new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                result.add("success");
            }

            @Override
            public void onComplete() {
                result.add("complete");
            }
        });
        screens.until(() -> result.contains("complete"));
        return result.get(0);
    }

    private void setWithTheSdk(String password) {
        assertEquals("success", request(cb -> SecurityPwdManager.getInstance().setSecurityPwd(screens.game, password, cb)));
    }

    private void toast(String text) {
        screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setThenVerifiedBeforeChangingThePasswordThenClosedWithIt() {
        logIn("guard@mail.example", "");
        openSettings();
        assertFalse(switchOn());
        assertFalse(screens.shows("rlResetSecurityPwd"));

        screens.tap("switchSecurityPwd");
        screens.until(() -> screens.shows("llRePwd"));
        screens.type("llPwd", "safe2468");
        screens.type("llRePwd", "safe2486");
        screens.tap("btnConfirm");
        // Repeat passwords that differ are refused by a toast, and the form stays open for the
        // correction.
        toast("The two security passwords are not the same");
        screens.type("llRePwd", "safe2468");
        screens.tap("btnConfirm");
        screens.until(() -> !screens.shows("llRePwd"));
        assertTrue(switchOn());
        assertTrue(screens.shows("rlResetSecurityPwd"));

        // changing the login password asks first; a wrong one is refused and the screen stays
        screens.tap("rlResetPwd");
        // With the feature on, opening the login password change first shows the verify form.
        screens.until(() -> screens.shows("llPwd"));
        assertEquals("Verify security password", screens.text("tvTitle"));
        screens.type("llPwd", "wrong999");
        screens.tap("btnConfirm");
        toast("The security password is wrong");
        assertTrue(screens.shows("llPwd"));
        screens.type("llPwd", "safe2468");
        screens.tap("btnConfirm");
        // Passing the check replaces the verify form with the old password form.
        screens.until(() -> screens.shows("llOldPwd"));
        assertFalse(screens.shows("llPwd"));
        screens.tap("ivBack");
        screens.until(() -> screens.shows("switchSecurityPwd"));

        screens.tap("switchSecurityPwd");
        // Tapping the switch while it is on opens the turn-off form, which asks for the password.
        screens.until(() -> screens.shows("llPwd"));
        // no verified email and no mobile number: no code rows
        assertFalse(screens.shows("rlCloseByEmail") || screens.shows("rlCloseByMobile"));
        screens.type("llPwd", "safe2468");
        screens.tap("btnConfirm");
        screens.until(() -> screens.shows("tvSecurityPwdHint"));
        assertFalse(switchOn());
        assertFalse(SecurityPwdManager.getInstance().isUserEnableSecurityPwd());

        // Each step is also sent to the report server. The results are given as doubles because
        // equals must match the type the values map holds.
        reported("securitycodeClick", "type", "open");
        reported("securitycodeSetByClient", "result", 2.0);
        reported("securitycodeVerifyByClient", "result", 0.0);
        reported("securitycodeCloseByCodeByClient", "result", 0.0);
    }

    /** Waits for the report server to have that security code event with that value. */
    private void reported(String event, String key, Object value) {
        // Matches an event by its name and by one key of its values map; other keys are ignored.
        screens.until(() -> backend.reports.events.stream().anyMatch(e -> event.equals(e.get("event"))
                && value.equals(((Map<?, ?>) e.get("values")).get(key))));
    }

    @Test
    public void theTokenOfAPassedCheckGoesWithTheEmailVerification() {
        logIn("token@mail.example", "");
        setWithTheSdk("safe2468");
        // Without a passed security password check, verifying the email is refused: only
        // onComplete fires, and a toast says why.
        assertEquals("complete", request(cb -> PassportManager.getInstance().verifyEmail(screens.game, "token@mail.example", cb)));
        toast("Please verify your security password first");

        openSettings();
        // Cleared so that the wait ends only on a link mailed after the check passes.
        backend.accounts.lastMailLink = null;
        screens.tap("rlEmail");
        screens.until(() -> screens.shows("llPwd"));
        screens.type("llPwd", "safe2468");
        screens.tap("btnConfirm");
        screens.until(() -> screens.shows("btnSend"));
        screens.tap("btnSend");
        screens.until(() -> backend.accounts.lastMailLink != null);
    }

    @Test
    public void aCodeByTextTurnsItOffAndOneByMailResetsIt() {
        String userId = logIn("codes@mail.example", "512345678");
        // Marks the email as verified on the server, then logs in again so the SDK reads an
        // account with both a verified email and a mobile number.
        backend.accounts.byUserId.get(userId).emailVerified = true;
        logIn("codes@mail.example", null);
        setWithTheSdk("safe2468");
        openSettings();

        screens.tap("rlResetSecurityPwd");
        screens.until(() -> screens.shows("llReNewPwd"));
        // A wrong old password is refused; the new fields keep their values for the retry with the
        // right one.
        screens.type("llOldPwd", "wrong999");
        screens.type("llNewPwd", "safe1357");
        screens.type("llReNewPwd", "safe1357");
        screens.tap("btnConfirm");
        toast("The security password is wrong");
        screens.type("llOldPwd", "safe2468");
        screens.tap("btnConfirm");
        screens.until(() -> !screens.shows("llReNewPwd"));
        toast("Security password changed");

        // reset by a mailed code: the account has a verified email and a mobile number to choose from
        screens.tap("rlResetSecurityPwd");
        screens.until(() -> screens.shows("tvForget"));
        screens.tap("tvForget");
        // Cleared after tapping forget and before choosing email, so the wait ends on the code
        // sent for this reset.
        backend.accounts.lastCode = null;
        screens.tap("rlEmail");
        screens.until(() -> backend.accounts.lastCode != null);
        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.type("llNewPwd", "safe9753");
        screens.tap("btnConfirm");
        screens.until(() -> !screens.shows("etVerifyCode"));
        screens.tap("ivBack");
        screens.until(() -> screens.shows("switchSecurityPwd"));
        // The reset password passes the SDK's own check, which shows the reset took effect.
        assertEquals("success", request(cb -> SecurityPwdManager.getInstance().verifySecurityPwd(screens.game, "safe9753", cb)));

        screens.tap("switchSecurityPwd");
        // With a verified email and a mobile number, both ways of turning it off by code are
        // offered.
        screens.until(() -> screens.shows("rlCloseByMobile"));
        assertTrue(screens.shows("rlCloseByEmail"));
        backend.accounts.lastCode = null;
        screens.tap("rlCloseByMobile");
        screens.until(() -> backend.accounts.lastCode != null);
        screens.type("etVerifyCode", "000000".equals(backend.accounts.lastCode) ? "111111" : "000000");
        screens.tap("btnConfirm");
        // the "sent" toast may still come after it
        screens.until(() -> ShadowToast.showedToast("The verification code is wrong or has expired"));
        // A refused code leaves the switch checked.
        assertTrue(SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
        screens.type("etVerifyCode", backend.accounts.lastCode);
        screens.tap("btnConfirm");
        screens.until(() -> screens.shows("tvSecurityPwdHint"));
        assertFalse(switchOn());
        assertFalse(screens.shows("rlCloseByMobile"));
    }

    @Test
    public void theSwitchIsTheServersAfterEachLogin() {
        logIn("first@mail.example", "");
        setWithTheSdk("safe2468");
        logIn("second@mail.example", "");
        // Each login replaces the switch state with the server's value for that account: off for
        // the second account, then on again for the first.
        screens.until(() -> !SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
        logIn("first@mail.example", null);
        screens.until(() -> SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked());
    }

    /**
     * Publishes the lists, fetches the config again and waits for it to arrive, then sets the
     * server and VIP level and asks whether the feature applies.
     */
    private boolean enabledFor(List<String> servers, List<String> vipLevels, String server, String vipLevel) {
        backend.serverConfig.publishSafePass(true, servers, vipLevels);
        ServerConfigManager.getInstance().requestServerConfig();
        configArrived();
        IxriZaCore.setGameServerId(server);
        IxriZaCore.setGamePlayerVipLevel(vipLevel);
        return SecurityPwdManager.getInstance().isSecurityPwdEnable();
    }

    @Test
    public void itIsForThePlayersOfTheListedServersAndVipLevels() {
        logIn("lists@mail.example", "");
        List<String> all = Arrays.asList("all");
        List<String> servers = Arrays.asList("101", "102");
        List<String> vipLevels = Arrays.asList("3", "4");
        // Worked cases: a listed server and a listed VIP level are both needed, and "all" in
        // either list accepts any value on that side.
        assertTrue(enabledFor(servers, vipLevels, "102", "4"));
        assertFalse(enabledFor(servers, vipLevels, "103", "4"));
        assertFalse(enabledFor(servers, vipLevels, "101", "5"));
        assertTrue(enabledFor(all, vipLevels, "999", "3"));
        assertFalse(enabledFor(all, vipLevels, "999", "5"));
        assertTrue(enabledFor(servers, all, "101", "12"));
        assertTrue(enabledFor(all, all, "7", "0"));
        // not before the game has said its server and VIP level, and one empty entry turns it off
        assertFalse(enabledFor(all, all, "", "0"));
        assertFalse(enabledFor(Arrays.asList("101", ""), all, "101", "3"));

        // With the feature switched off in the config, the settings page shows no security
        // password row.
        backend.serverConfig.publishSafePass(false, all, all);
        ServerConfigManager.getInstance().requestServerConfig();
        screens.until(() -> !SecurityPwdManager.getInstance().isSecurityPwdEnable());
        openSettings();
        assertFalse(screens.shows("rlSecurityPwd"));
    }

    @Test
    public void theFiveDialogsShowTheScreens() {
        logIn("dialogs@mail.example", "");
        SecurityPwdManager manager = SecurityPwdManager.getInstance();
        // Each dialog is recognised by a field that only it shows, together with its title; the
        // two turn-off dialogs share a title but differ in field.
        Runnable[] dialogs = {() -> manager.showSetSecurityPwdDialog(screens.game),
                () -> manager.showVerifySecurityPwdDialog(screens.game),
                () -> manager.showModifySecurityPwdDialog(screens.game),
                () -> manager.showCloseSecurityPwdDialog(screens.game),
                () -> manager.showCloseSecurityPwdByEmailDialog(screens.game)};
        String[] titles = {"Set security password", "Verify security password", "Change security password",
                "Turn off security password", "Turn off security password"};
        String[] fields = {"llRePwd", "tvForget", "llReNewPwd", "llPwd", "llEmailVerifyCode"};
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].run();
            String field = fields[i];
            screens.until(() -> screens.shows(field));
            assertEquals(titles[i], screens.text("tvTitle"));
            // Finishing the top activity closes each dialog before the next one opens.
            screens.top().finish();
        }
    }
}
