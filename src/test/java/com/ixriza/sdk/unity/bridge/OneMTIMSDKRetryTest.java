/*
 * Checks that a Unity request for language channels still gets a reply when the IM server cannot
 * be reached, even after its retry. The test points the chat host at a local address, initialises
 * the IM bridge, then stops the backend so that the request and its retry both fail. It then
 * advances the main looper until a message reaches UnityPlayer, and checks that the reply carries
 * the request's session and a false result.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixriza.im.chat.Config;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.DeclaredServices;
import com.ixriza.sdk.core.IxriZaCore;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A language channel request whose retry fails too still answers (the IM server is down). */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMSDKRetryTest extends BackendTest {
    @Test
    public void withTheServerDownARetriedChannelRequestStillAnswers() throws Exception {
        // Points the chat server host at a local address on port 18471 before any bridge call is
        // made.
        Config.APP_SERVER_HOST_TEMP = "http://127.0.0.1:18471/";
        IxriZaCore.setGameActivity(Robolectric.buildActivity(Activity.class).setup().get());
        DeclaredServices.bind(RuntimeEnvironment.getApplication());
        OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();
        bridge.Unity2SDK("{\"className\":\"OneMTIMSDK\",\"methodName\":\"u3d_init\",\"session\":\"init\",\"registerType\":\"1\",\"args\":{}}");
        // The backend is stopped only after init, so that only the channel request meets the down
        // server.
        backend.stop();
        // Clearing here makes entry 0 below the reply to the page request rather than any message
        // left from init.
        UnityPlayer.sentMessages.clear();
        bridge.Unity2SDK("{\"className\":\"OneMTIMSDK\",\"methodName\":\"u3d_fetchLanguageChannels\","
                + "\"session\":\"page\",\"registerType\":\"1\",\"args\":{\"index\":1}}");
        // the retry waits a second of the device's clock
        Await.until(() -> {
            // Each round moves the device clock 100 ms, so the one-second retry delay passes after
            // about ten rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !UnityPlayer.sentMessages.isEmpty();
        });
        JSONObject reply = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals("page", reply.getString("session"));
        // The result is read as the string "false", not as a JSON boolean.
        assertEquals("false", reply.getJSONObject("args").getString("result"));
    }
}
