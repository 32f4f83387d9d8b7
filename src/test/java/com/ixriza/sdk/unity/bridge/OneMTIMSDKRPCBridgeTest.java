package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ixriza.im.chat.Config;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.DeclaredServices;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.EmailApiManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.unity3d.player.UnityPlayer;


import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import backend.ChatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IM's init, login and logout through the bridge, against the IM and chat server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMSDKRPCBridgeTest extends BackendTest {
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();

    @Before
    public void setUp() throws Exception {
        Config.APP_SERVER_HOST_TEMP = "http://127.0.0.1:18471/";
        Config.IM_SERVER_HOST_TEMP = "127.0.0.1";
        Config.IM_SERVER_PORT_TEMP = ChatServer.PORT;
        IxriZaCore.setGamePlayerId("p1");
        DeclaredServices.bind(RuntimeEnvironment.getApplication());
        UnityPlayer.sentMessages.clear();
        call("u3d_init", "{}");
    }

    /** Logs out of a link still up and waits for its status, so the next test starts disconnected. */
    @After
    public void logOut() throws Exception {
        boolean connected = "1".equals(lastStatus());
        call("u3d_logout", "{\"cleanSession\":true}");
        if (connected) {
            Await.until(() -> "-2".equals(lastStatus()));
        }
    }

    private static String lastStatus() {
        try {
            List<JSONObject> statuses = events("0");
            return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1).getString("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account by email and stays logged in to it. */
    private static void logAccountIn(String email) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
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
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(game, email, "passport_user_reg", record);
        Await.until(() -> steps.size() == 1);
        EmailApiManager.getInstance().registerWithEmail(game, email, "secret123", backend.accounts.lastCode, record);
        Await.until(() -> steps.size() == 2);
        assertEquals("[success, success]", steps.toString());
    }

    private void call(String method, String args) throws Exception {
        JSONObject request = new JSONObject().put("className", "OneMTIMSDK").put("methodName", method)
                .put("session", method).put("registerType", "1").put("args", new JSONObject(args));
        assertEquals(1, new JSONObject(bridge.Unity2SDK(request.toString())).getInt("code"));
    }

    /** The args of each event of this delegate type that reached Unity. */
    private static List<JSONObject> events(String delegateType) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                JSONObject args = new JSONObject(message[2]).getJSONObject("args");
                if (delegateType.equals(args.optString("delegateType"))) {
                    events.add(args);
                }
            }
        }
        return events;
    }

    private static boolean statusReached(String status) {
        try {
            for (JSONObject event : events("0")) {
                if (status.equals(event.getString("status"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void loginConnectsAndTheUsersGroupArrivesAsANewConversation() throws Exception {
        ChatServer.createGroup("g1", "Guild", new String[]{"p1", "p2"});
        logAccountIn("p1@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        Await.until(() -> {
            try {
                return !events("4").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject group = new org.json.JSONArray(events("4").get(0).getString("conversations")).getJSONObject(0);
        assertEquals("g1", group.getString("target"));
        assertEquals(1, group.getInt("type"));
        assertTrue(group.getBoolean("top"));
    }

    @Test
    public void withoutALoggedInAccountTheAuthIsRefused() throws Exception {
        AccountManager.getInstance().reset();
        call("u3d_login", "{}");
        Await.until(() -> statusReached("-8"));
        assertTrue(backend.answered.contains("/im/auth AUTH_FAILED"));
    }

    @Test
    public void logoutDisconnects() throws Exception {
        logAccountIn("p2@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        call("u3d_logout", "{\"cleanSession\":true}");
        Await.until(() -> statusReached("-2"));
    }

    @Test
    public void whenTheAuthRequestFailsTheSessionsSavedAuthStillConnects() throws Exception {
        logAccountIn("p3@mail.example");
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
        call("u3d_logout", "{\"cleanSession\":true}");
        Await.until(() -> statusReached("-2"));
        UnityPlayer.sentMessages.clear();
        Config.APP_SERVER_HOST_TEMP = "http://127.0.0.1:1/";
        call("u3d_login", "{}");
        Await.until(() -> statusReached("1"));
    }
}
