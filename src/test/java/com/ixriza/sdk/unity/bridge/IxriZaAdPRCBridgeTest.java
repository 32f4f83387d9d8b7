/*
 * Exercises the ad part of the Unity bridge end to end. Each request goes in through
 * UnityNativeMethod as the JSON Unity would send, with method_class IxriZaAdPRC. The asynchronous
 * answers are read back from the messages recorded in UnityPlayer.sentMessages, picked out by the
 * registerType string inside them. setUp clears that record, gives both the bridge and the core a
 * fresh activity, and registers the four presentation events, so every test starts with those
 * callbacks in place. Await.until is needed because init, preload and the show events arrive after
 * the call returns.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.component.advert.IxriZaAdvert;
import com.ixriza.sdk.core.IxriZaCore;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IxriZaAdPRCBridgeTest {
    /**
     * Space separated so that setUp and the ordering check can split it. Each word is both the
     * suffix of a u3d_register method and the registerType its events carry.
     */
    private static final String EVENTS = "DidPresent UserDidEarnReward DidDismiss DidFailToPresent";
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();

    @Before
    public void setUp() throws Exception {
        // The recorded messages are static and outlive a test, so they are cleared before anything
        // is registered.
        UnityPlayer.sentMessages.clear();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDKUnityBridge.activity = game;
        IxriZaCore.setGameActivity(game);
        for (String event : EVENTS.split(" ")) {
            call("u3d_register" + event, event, "{}");
        }
    }

    /** Calls the ad bridge as Unity does; registerType names the request. */
    private JSONObject call(String method, String registerType, String args) throws Exception {
        // Every request uses session t. The JSON is built by concatenation, so args must already
        // be valid JSON text.
        return new JSONObject(bridge.UnityNativeMethod("{\"method_class\":\"IxriZaAdPRC\",\"method_name\":\"" + method
                + "\",\"method_params\":{\"session\":\"t\",\"registerType\":\"" + registerType + "\",\"args\":" + args + "}}"));
    }

    private String show(String adUnitID, boolean preload) throws Exception {
        // Returns the synchronous result string: the JSON of the ad that was shown, or "{}" when
        // no ad is ready for the unit.
        return call("u3d_show", "show", "{\"placemendID\":\"p1\",\"uuid\":\"u1\",\"adUnitID\":\"" + adUnitID
                + "\",\"prleoad\":" + preload + ",\"ext\":{\"level\":3}}").getString("result");
    }

    private void preload(String adUnitID) throws Exception {
        // Counts the earlier preload replies first, so the wait ends on this call's own reply even
        // after earlier preloads have answered.
        int before = replies("preload").size();
        call("u3d_preload", "preload", "{\"adUnitID\":\"" + adUnitID + "\"}");
        Await.until(() -> replies("preload").size() > before);
    }

    /** The args of the SDK2Unity messages sent for the request type. */
    private static List<JSONObject> replies(String registerType) {
        List<JSONObject> args = new ArrayList<>();
        for (String registerTypeAndArgs : events(registerType)) {
            try {
                args.add(new JSONObject(registerTypeAndArgs).getJSONObject("args"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return args;
    }

    private static List<String> events(String registerType) {
        List<String> found = new ArrayList<>();
        // Holds the list's lock while iterating because replies are added from other threads. A
        // null registerType matches every message.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // message[2] is the payload. The match is a plain substring test on the quoted
                // pair, closing quote included, so a type that merely begins with the same letters
                // does not match.
                if (registerType == null || message[2].contains("\"registerType\":\"" + registerType + "\"")) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    @Test
    public void initPreloadAndShowReachPresentRewardAndDismissInOrder() throws Exception {
        // Two mediation entries: one names an adapter class that exists, and "absent" names one
        // that does not. The test expects overall success false, with status 1 for the present
        // entry and 0 for the absent one.
        call("u3d_initialize", "init", "{\"mediationInfo\":{\"admob\":\"com.google.ads.mediation.admob.AdMobAdapter\","
                + "\"absent\":\"com.example.NoAdapter\"},\"configuration\":{}}");
        Await.until(() -> !replies("init").isEmpty());
        JSONObject init = replies("init").get(0);
        assertEquals(false, init.getBoolean("success"));
        assertEquals(1, init.getJSONObject("status").getInt("admob"));
        assertEquals(0, init.getJSONObject("status").getInt("absent"));

        preload("unit-a");
        // The preload reply carries its outcome as JSON text inside result, hence the substring
        // check.
        assertTrue(replies("preload").get(0).getString("result").contains("\"success\":true"));
        // With an ad ready, show answers at once with the unit, platform, form and reward: coins,
        // amount 10.
        JSONObject shown = new JSONObject(show("unit-a", false));
        assertEquals("unit-a", shown.getString("adUnitID"));
        assertEquals("admob", shown.getString("adPlatform"));
        assertEquals("rewarded", shown.getString("adForm"));
        assertEquals("coins", shown.getString("type"));
        assertEquals(10, shown.getInt("amount"));

        Await.until(() -> replies("UserDidEarnReward").toString().contains("unit-a"));
        // Dismisses the ad by clicking Close in the latest dialog's view tree; this is what should
        // produce DidDismiss.
        clickClose(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Await.until(() -> !replies("DidDismiss").isEmpty());
        List<String> order = new ArrayList<>();
        // Rebuilds the event order from all recorded messages, in the order they were sent,
        // keeping only the four registered types that mention unit-a.
        for (String event : events(null)) {
            for (String type : EVENTS.split(" ")) {
                if (event.contains("\"registerType\":\"" + type + "\"") && event.contains("unit-a")) {
                    order.add(type + " " + new JSONObject(event).getJSONObject("args").getString("adUnitID"));
                }
            }
        }
        assertEquals(List.of("DidPresent unit-a", "UserDidEarnReward unit-a", "DidDismiss unit-a"), order);
    }

    private static boolean clickClose(View view) {
        // Depth-first search that clicks the first Button whose text is exactly Close and stops
        // there. It returns false when the tree has no such button.
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickClose(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aUnitWithoutAReadyAdAnswersEmptyUntilShowAndPreloadLoadsTheNext() throws Exception {
        // A unit that was never preloaded answers "{}" and fires no DidPresent.
        assertEquals("{}", show("unit-never-loaded", false));
        assertTrue(replies("DidPresent").isEmpty());

        preload("unit-b");
        assertTrue(show("unit-b", false).contains("unit-b"));
        // The shown ad is used up, so a second show without a new preload answers "{}" again.
        assertEquals("an ad shows once", "{}", show("unit-b", false));

        preload("unit-c");
        // Showing with prleoad true makes the SDK load the next ad itself. Once isReady returns
        // non-null for unit-c with placement p1, a second show succeeds without calling preload.
        assertTrue(show("unit-c", true).contains("unit-c"));
        Await.until(() -> IxriZaAdvert.isReady("unit-c", "p1") != null);
        assertTrue(show("unit-c", false).contains("unit-c"));
    }

    @Test
    public void aFailedPresentReachesTheFailToPresentRegistration() throws Exception {
        // The test expects this unit to load but fail when presented. DidFailToPresent carries the
        // unit and code 4, and DidPresent never fires.
        preload("rewarded-unit-broken");
        show("rewarded-unit-broken", false);
        Await.until(() -> !replies("DidFailToPresent").isEmpty());
        JSONObject failed = replies("DidFailToPresent").get(0);
        assertEquals("rewarded-unit-broken", failed.getString("adUnitID"));
        assertEquals(4, failed.getInt("code"));
        assertTrue(replies("DidPresent").isEmpty());
    }
}
