/*
 * Tests sharing through the Unity bridge. Each share goes in through UnityNativeMethod with
 * method_class IxriZaShare and must produce exactly one Unity callback with method_name 600, whose
 * result code share() returns. setUp installs the share platforms on a fresh activity and writes a
 * four-byte photo into its files directory. Successful shares are checked through the intent the
 * activity started, and failures through their result codes with no intent started.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.host.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxriZaShareBridgeTest {
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();
    private Activity game;
    private File photo;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDKUnityBridge.activity = game;
        // Installs the share platforms for this activity; the numbers in the tests refer to them,
        // 5 being usable and 11 being one that is not installed.
        UnityHost.installSharePlatforms(game);
        photo = new File(game.getFilesDir(), "shot.png");
        // Four known bytes let the test check that the shared stream delivers exactly this file.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
    }

    /** Shares as Unity does and returns the result Unity got through nativeCallbackUnity(600). */
    private int share(String method, String params) throws Exception {
        // Cleared first, so the one recorded message is this share's callback.
        UnityPlayer.sentMessages.clear();
        bridge.UnityNativeMethod("{\"method_class\":\"IxriZaShare\",\"method_name\":\"" + method + "\",\"method_params\":" + params + "}");
        assertEquals(1, UnityPlayer.sentMessages.size());
        JSONObject callback = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals(600, callback.getInt("method_name"));
        return callback.getJSONObject("method_params").getInt("result");
    }

    private static String link(int platform, String url) {
        // imageUrl is left empty, so only the text, URL and title are checked.
        return "{\"platform\":" + platform + ",\"url\":\"" + url + "\",\"title\":\"Join\",\"content\":\"Come\","
                + "\"imageUrl\":\"\",\"shareName\":\"invite\"}";
    }

    private String photo(int platform, String path) {
        return "{\"platform\":" + platform + ",\"imageLocalPath\":\"" + path + "\",\"shareContent\":\"My reward\"}";
    }

    @Test
    public void aLinkAndAPhotoReachThePlatformAndAnswerSuccess() throws Exception {
        assertEquals(0, share("u3d_shareLink", link(5, "https://game.example/i/1")));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        // The text joins the content and the URL with a newline, and shareName becomes
        // EXTRA_TITLE.
        assertEquals("Come\nhttps://game.example/i/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("invite", sent.getStringExtra(Intent.EXTRA_TITLE));

        assertEquals(0, share("u3d_sharePhoto", photo(5, photo.getPath())));
        Uri stream = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is handed over as a content URI rather than a file path, and reading it
        // through the content resolver must yield the same four bytes.
        assertEquals("content", stream.getScheme());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = game.getContentResolver().openInputStream(stream)) {
            for (int b; (b = in.read()) >= 0; ) {
                read.write(b);
            }
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read.toByteArray());
    }

    @Test
    public void failuresReachUnityAsTheBridgesCodes() throws Exception {
        // Code 3 means the platform is not installed. Code 5 covers a missing URL or photo, and
        // code 6 covers a platform that cannot take links or a platform number that is unknown.
        assertEquals("not installed", 3, share("u3d_sharePhoto", photo(11, photo.getPath())));
        assertEquals("missing URL", 5, share("u3d_shareLink", link(5, "")));
        assertEquals("missing photo", 5, share("u3d_sharePhoto", photo(5, photo.getPath() + ".gone")));
        assertEquals("no links on the platform", 6, share("u3d_shareLink", link(11, "https://game.example/i/1")));
        assertEquals("unknown platform", 6, share("u3d_sharePhoto", photo(99, photo.getPath())));
        // None of the failed shares started an activity.
        assertTrue(shadowOf(game).getNextStartedActivity() == null);
    }
}
