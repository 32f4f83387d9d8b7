/*
 * Tests the avatar part of the Unity bridge: picking, capturing, cropping, uploading, reading back
 * and reporting an avatar. Requests go in through UnityNativeMethod with method_class
 * IxriZaAvatar. Answers come back as Unity messages keyed by a numeric method_name, which reply()
 * waits for and consumes one at a time. Activity results that the SDK asked for are fed back
 * through IxriZaAvatar.onAvatarResult, just as a game's activity would pass them on. Uploaded
 * images are fetched from the returned URLs and their size and pixels are checked, and the
 * cool-down of the report server is moved on through backend.avatar.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixriza.host.Device;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.PortraitConfig;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import backend.AvatarServer;

/**
 * Native graphics mode makes bitmaps decode, crop and scale with real pixels, which the size and
 * colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IxriZaAvatarBridgeTest extends BackendTest {
    /**
     * The path is relative to the directory the tests run in.
     */
    private static final File PICTURE = new File("example/avatar.png");
    private final OneMTSDKUnityBridge bridge = new OneMTSDKUnityBridge();
    private Activity game;

    @Before
    public void setUp() {
        Device.setUp(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OneMTSDKUnityBridge.activity = game;
        IxriZaCore.setGamePlayerId("p1");
        // Replies are matched by id, so messages left from an earlier test are cleared.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Granting up front means the pick goes straight to the gallery without showing the permission
     * prompt.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private JSONObject call(String method, String params) throws Exception {
        JSONObject request = new JSONObject().put("method_class", "IxriZaAvatar").put("method_name", method);
        if (params != null) {
            request.put("method_params", new JSONObject(params));
        }
        return new JSONObject(bridge.UnityNativeMethod(request.toString()));
    }

    /** The next reply to Unity with that id, waiting for it. */
    private static JSONObject reply(int id) throws Exception {
        // The trailing comma makes an id such as 140 not match a message for 1400; this relies on
        // method_name being followed by another field.
        Await.until(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m[2].contains("\"method_name\":" + id + ",")));
        for (String[] message : UnityPlayer.sentMessages) {
            JSONObject json = new JSONObject(message[2]);
            if (json.getInt("method_name") == id) {
                // Removing the consumed reply lets a later call with the same id wait for its own
                // answer instead of finding this one.
                UnityPlayer.sentMessages.remove(message);
                return json.getJSONObject("method_params");
            }
        }
        // Reached only if the awaited message was gone by the time the list was scanned.
        throw new AssertionError();
    }

    /** What the game's activity does with an activity result. */
    private void result(IntentForResult request, int resultCode, Intent data) {
        IxriZaAvatar.onAvatarResult(game, request.requestCode, resultCode, data);
    }

    /** The gallery answers the pick with file. */
    private void pick(File file) throws Exception {
        call("u3d_pickAvatar", null);
        // The pick must start the gallery with ACTION_GET_CONTENT. Device.answer builds the result
        // that carries file, and that result goes back under the request's own code.
        IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        result(gallery, Activity.RESULT_OK, Device.answer(game, gallery.intent, Activity.RESULT_OK, file));
    }

    /**
     * The crop screen the SDK opened: the user taps "Crop" unless it has finished already; its
     * answer goes back to the game.
     */
    private void crop() {
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        Activity screen = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        // The crop screen can finish during setup, as it does with the video file in the failure
        // test. In that case Crop is not tapped and whatever result code and intent it set are
        // passed on.
        if (!screen.isFinishing()) {
            find(screen.getWindow().getDecorView(), "Crop").performClick();
        }
        result(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        // The loop condition checks for a ViewGroup before casting, so a leaf view ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPickedPictureIsCroppedSquareAtTheSizeUploadedAndServed() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the crop size to 120, so the cropped square is expected to be served at 120 by 120.
        call("u3d_initAvatar", "{\"cropSize\":120}");
        pick(PICTURE);
        crop();

        JSONObject answer = reply(1400);
        assertEquals(0, answer.getInt("resCode"));
        // resCode 0 together with status 1 is what the test accepts as a successful pick and
        // upload.
        assertEquals(1, answer.getInt("status"));
        BufferedImage served = ImageIO.read(new URL(answer.getString("avatarUrl")));
        assertEquals(120, served.getWidth());
        assertEquals(120, served.getHeight());
        // the centre square of the 640 x 480 picture: its yellow disc in the middle, its blue and
        // not the green band of its left edge at the left
        assertTrue(near(served.getRGB(60, 60), 0xffd030));
        assertTrue(near(served.getRGB(1, 60), 0x2060c0));
    }

    private static boolean near(int rgb, int expected) {
        // Compares the blue, green and red bytes in turn and ignores alpha, allowing 24 per
        // channel. For example, 0xf8d52a is near 0xffd030, because the differences are 7, 5 and 6.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aRefusedPermissionAMissingCameraAndAFailedCropAnswerTheirCodes() throws Exception {
        // No permission has been granted in this test, so the pick first opens PermissionManager's
        // proxy activity.
        call("u3d_pickAvatar", null);
        shadowOf(Looper.getMainLooper()).idle();
        Activity prompt = Robolectric.buildActivity(PermissionManager.ProxyActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // Granting the first permission and denying the second counts as refused, and the test
        // expects 1000.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1000, reply(1400).getInt("resCode"));

        // With no camera feature on the device, capture is expected to answer 1007.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        call("u3d_captureAvatar", null);
        assertEquals(1007, reply(1400).getInt("resCode"));

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A video passed as the picked picture makes the crop fail, and the test expects 1002.
        pick(new File("example/video-short.mp4"));
        crop();
        assertEquals(1002, reply(1400).getInt("resCode"));
    }

    @Test
    public void aFileByPathIsScaledToFitTheSizeAndUploaded() throws Exception {
        // For a 640 by 480 picture and size 200, fitting scales by 200/640, giving 200 by 150, so
        // the aspect ratio is kept instead of cropped square.
        call("u3d_initAvatar", "{\"cropSize\":200}");
        call("u3d_upload", "{\"sandboxPath\":\"example/avatar.png\"}");
        JSONObject uploaded = reply(1403);
        // avatarOriginalUrl is a suffix of avatarUrl.
        assertTrue(uploaded.getString("avatarUrl").endsWith(uploaded.getString("avatarOriginalUrl")));
        BufferedImage served = ImageIO.read(new URL(uploaded.getString("avatarUrl")));
        assertEquals(200, served.getWidth());
        assertEquals(150, served.getHeight());

        call("u3d_getLastestAvatarInfo", null);
        JSONObject latest = reply(1402);
        assertEquals(1, latest.getInt("status"));
        // The latest-info reply must describe the same upload, matched by its uploadTime.
        assertEquals(uploaded.getLong("uploadTime"), latest.getLong("uploadTime"));

        call("u3d_upload", "{\"sandboxPath\":\"example/no-such.png\"}");
        // A path that does not exist is answered under 1404 with errorCoe -1.
        assertEquals(-1, reply(1404).getInt("errorCoe"));
    }

    /** Unity's one answer (1401) to a report of url. */
    private int report(String url) throws Exception {
        call("u3d_reportAvatarWithURL", new JSONObject().put("url", url).toString());
        int resCode = reply(1401).getInt("resCode");
        // Checks that a report produces exactly one reply and no further message.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        return resCode;
    }

    @Test
    public void reportsOfAnAvatarWaitForTheCoolDownAndFreezeItAtTheThird() throws Exception {
        call("u3d_upload", "{\"sandboxPath\":\"example/avatar.png\"}");
        String url = reply(1403).getString("avatarUrl");
        // An immediate second report falls inside the cool-down and gets 1003. After each advance
        // another report is accepted, and once three are accepted the next gets 1004 and the
        // avatar's status turns to 2.
        assertEquals(0, report(url));
        assertEquals(1003, report(url));
        backend.avatar.advance(AvatarServer.REPORT_COOL_DOWN);
        assertEquals(0, report(url));
        backend.avatar.advance(AvatarServer.REPORT_COOL_DOWN);
        assertEquals(0, report(url));
        assertEquals(1004, report(url));
        call("u3d_getLastestAvatarInfo", null);
        assertEquals(2, reply(1402).getInt("status"));
        // The same URL with another player's path segment is expected to answer -1.
        assertEquals(-1, report(url.replace("/p1/", "/nobody/")));
    }

    @Test
    public void theCropSizeIsKeptOnlyFrom30To2000() throws Exception {
        // 30 and 2000 are kept, while 29 and 2001 are ignored, so the size stays at 2000 from the
        // last value accepted. Setting 30 afterwards shows the lower bound is kept as well.
        for (int size : new int[]{30, 2000, 29, 2001}) {
            call("u3d_initAvatar", "{\"cropSize\":" + size + "}");
        }
        assertEquals(2000, PortraitConfig.getAvatarSize());
        call("u3d_initAvatar", "{\"cropSize\":30}");
        assertEquals(30, PortraitConfig.getAvatarSize());
    }
}
