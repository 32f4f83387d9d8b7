/*
 * Checks that once Unity asks for unread message updates through the bridge, it is sent the
 * player's count at once and again after support replies. The counts are read from
 * UnityPlayer.sentMessages. The listener is cleared after each test so polling does not run on
 * into the next one.
 */
package com.ixriza.sdk.social.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import backend.FaqServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnreadMessageManagerTest extends BackendTest {

    @After
    public void stopReading() {
        OneMTFAQ.setUnreadMessageListener(null);
    }

    /** The unread counts Unity got (nativeCallbackUnity 400), in order. */
    private static String counts() throws Exception {
        StringBuilder counts = new StringBuilder();
        // Iterates while holding the list's lock, because the callbacks arrive asynchronously and
        // may be appending while it is read.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                // The third element of each message is the JSON callback, and calls with any other
                // method_name are skipped.
                JSONObject callback = new JSONObject(message[2]);
                if (callback.optInt("method_name") == 400) {
                    assertEquals(true, callback.getJSONObject("method_params").getBoolean("isSuccess"));
                    counts.append(callback.getJSONObject("method_params").getInt("unreadCount")).append(' ');
                }
            }
        }
        // Counts are joined by spaces: a 0 followed by a 2 gives "0 2".
        return counts.toString().trim();
    }

    @Test
    public void unityGetsTheCountAtOnceAndAgainAfterSupportReplies() throws Exception {
        UnityPlayer.sentMessages.clear();
        IxriZaCore.setGamePlayerId("p42");
        new OneMTSDKUnityBridge().UnityNativeMethod("{\"method_class\":\"OneMTFAQ\",\"method_name\":\"u3d_setUnreadMessageBlock\"}");
        Await.until(() -> !UnityPlayer.sentMessages.isEmpty());
        assertEquals("0", counts());

        FaqServer.reply("p42", "Fixed.");
        FaqServer.reply("p42", "Anything else?");
        // Advances the main looper by one poll interval so the next poll runs, and both replies
        // show up together as a count of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UnreadMessageManager.POLL_INTERVAL));
        Await.until(() -> UnityPlayer.sentMessages.size() > 1);
        assertEquals("0 2", counts());
    }
}
