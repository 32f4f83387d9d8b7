/*
 * Opens the account-type choice list in its three modes over a logged-in account and checks each
 * mode's title, first choice and where tapping that choice leads. In the switch mode, logging in a
 * second account through the email form must raise a reload and then a login success for the new
 * user. With guides published for the whole class, two guide dialogs then follow in turn. The
 * start-new-game mode leads to registration, and the bind mode leads to the email bind form. Views
 * are found by resource-id name at runtime, so renaming a layout id breaks these lookups.
 */
package com.ixriza.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.entry.IxriZaAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account type choices over a logged-in account: switch account, new game, bind. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends BackendTest {

    /**
     * Runs once before either test, so both see a server config with the guides switched on; the
     * two flags are passed as strings.
     */
    @BeforeClass
    public static void guidesOn() {
        backend.serverConfig.publishGuides("true", "true");
    }

    /**
     * Returns null while no dialog is showing, so it can be polled as a wait condition. The text
     * comes from the latest dialog's tvContent, looked up by name in the dialog's package.
     */
    private static String guideText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("tvContent", "id",
                dialog.getContext().getPackageName()))).getText().toString();
    }

    /**
     * Reads the label of the list's first laid-out child. getChildAt(0) is null until the
     * RecyclerView has bound at least one item, so callers wait for rvLoginTypes first.
     */
    private static String firstChoice(AccountScreens screens) {
        RecyclerView list = (RecyclerView) screens.view("rvLoginTypes");
        return ((TextView) list.getChildAt(0).findViewById(list.getResources().getIdentifier("tvName", "id",
                list.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void switchingLogsInAnotherAccountAndTheGameShowsTheGuides() {
        AccountScreens screens = new AccountScreens(FragmentActivity.class);
        // other is created first so its email and password can be typed into the switch form;
        // first is the id the switched account must differ from.
        screens.logIn(backend.accounts, "other@mail.example", "", "other123");
        String first = screens.logIn(backend.accounts, "first@mail.example", "", "secret123");
        IxriZaAccount.showSwitchAccountView(screens.game);
        screens.until(() -> screens.shows("rvLoginTypes"));
        assertEquals("Switch account", screens.text("tvTitle"));
        assertEquals("Log in with email", firstChoice(screens));
        ((RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        screens.until(() -> screens.shows("btnSignIn"));
        screens.type("etEmail", "other@mail.example");
        screens.type("etPwd", "other123");
        screens.tap("btnSignIn");
        // Two events are expected, the reload and the login success, in the order asserted below.
        screens.until(() -> screens.events.size() == 2);
        String other = screens.loggedIn.getUserId();
        assertFalse(first.equals(other));
        assertEquals("[reload, loginSuccess " + other + "]", screens.events.toString());
        // The login form must be gone once the switch succeeds.
        assertFalse(screens.shows("btnSignIn"));

        screens.until(() -> guideText() != null);
        assertTrue(guideText(), guideText().startsWith("You are playing with the account you switched to"));
        // Confirming the first guide is what brings up the second one, about binding an email.
        ShadowDialog.getLatestDialog().findViewById(ShadowDialog.getLatestDialog().getContext().getResources()
                .getIdentifier("btnConfirm", "id", screens.game.getPackageName())).performClick();
        screens.until(() -> guideText() != null && guideText().startsWith("Bind an email"));
    }

    @Test
    public void aNewGameRegistersANewAccountAndBindOffersTheWaysToBind() {
        AccountScreens screens = new AccountScreens();
        // This account logs in by phone number with an empty email, so the new-game and bind
        // choices start from a phone account.
        screens.logIn(backend.accounts, "", "522222222", "secret123");
        IxriZaAccount.showStartNewGameView(screens.game);
        screens.until(() -> screens.shows("rvLoginTypes"));
        assertEquals("Start a new game", screens.text("tvTitle"));
        assertEquals("Register with email", firstChoice(screens));
        ((RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        // Tapping the register choice must show the next button together with the button for
        // switching to mobile.
        screens.until(() -> screens.shows("btnNext") && screens.shows("btnMobile"));

        IxriZaAccount.showBindAccountView(screens.game);
        // Waiting on the title as well as tvHint keeps the assertion below from reading the
        // earlier new-game list, which uses the same rvLoginTypes id.
        screens.until(() -> screens.shows("tvHint") && "Bind account".equals(screens.text("tvTitle")));
        assertEquals("Bind email", firstChoice(screens));
        ((RecyclerView) screens.view("rvLoginTypes")).getChildAt(0).performClick();
        screens.until(() -> screens.shows("llEmail") && screens.shows("btnNext"));
        // The bind form is told apart from registration by this title, since both show an email
        // field and a next button.
        assertEquals("Bind your account", screens.text("tvTitle"));
    }
}
