/*
 * Drives MediaManager as a game would. An activity makes the SDK's request, Device answers the
 * started intent with a file, and the game forwards the result to onMediaResult. The avatar test
 * follows the pick through the UCrop screen, presses its Crop button, forwards that result too and
 * decodes the Uri handed back. The video test builds files from the example mp4s with a changed
 * brand or a padded size, then checks which error code or Uri reaches the callback and which toast
 * is shown. Native graphics mode lets the crop produce and decode real bitmaps.
 */
package com.ixriza.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixriza.host.Device;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaManagerTest {
    private Activity game;
    /** What the callback heard: the error code, else the Uri handed back. */
    private Object heard;

    /**
     * One recorder serves both callback kinds, and each callback overwrites heard, so only the
     * latest outcome is kept.
     */
    private final class Recorder implements OnPictureSelectCallback, OnVideoCompressCallback {
        @Override
        public void onError(int errorCode) {
            heard = errorCode;
        }

        @Override
        public void OnCropSuccess(Uri uri) {
            heard = uri;
        }

        @Override
        public void onVideoSelected(Uri videoUri) {
            heard = videoUri;
        }
    }

    @Before
    public void setUp() {
        Device.setUp(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device app the SDK asked answers with file; the game hands the answer to MediaManager. */
    private void answer(File file) throws Exception {
        // Takes the next activity started for result; its request code is what ties the answer
        // back to the request MediaManager has pending.
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        MediaManager.onMediaResult(game, request.requestCode, Activity.RESULT_OK,
                Device.answer(game, request.intent, Activity.RESULT_OK, file));
    }

    @Test
    public void aPickedPictureIsCroppedSquareAtTheSizeAndHandedBack() throws Exception {
        // Sets the crop size to 120, which the width and height of the cropped bitmap must both
        // equal.
        MediaManager.init(120);
        MediaManager.pickAvatar(game, new Recorder());
        answer(new File("example/avatar.png"));
        // After the pick, MediaManager starts UCrop itself as a second request for result.
        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        // Runs the crop screen with the exact intent MediaManager built, so it uses that intent's
        // size and output.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        find(screen.getWindow().getDecorView(), "Crop").performClick();
        // Forwards the crop screen's own result code and intent, as Android would deliver them to
        // the game.
        MediaManager.onMediaResult(game, crop.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // heard must be a Uri here; an error code would fail the cast.
        try (InputStream in = game.getContentResolver().openInputStream((Uri) heard)) {
            Bitmap cropped = BitmapFactory.decodeStream(in);
            assertEquals(120, cropped.getWidth());
            assertEquals(120, cropped.getHeight());
        }
        // Both 29 and 2001 are rejected, and a rejected init leaves the earlier 120 in place.
        assertThrows(IllegalArgumentException.class, () -> MediaManager.init(29));
        assertThrows(IllegalArgumentException.class, () -> MediaManager.init(2001));
        assertEquals(120, AvatarGlobal.getCropSize());
    }

    /**
     * Depth-first search for the first Button whose text equals text, returning null if there is
     * none.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        // A view that is not a group fails the condition at once, so the search stops there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A video the user picks: the example's 12 s mp4 with another brand, or grown to megabytes. */
    private Object pickVideo(String example, String brand, long megabytes) throws Exception {
        File video = File.createTempFile("video", ".mp4");
        byte[] content = Files.readAllBytes(new File(example).toPath());
        // The ftyp box comes first in the file, and these four bytes at offset 8 are its major
        // brand, so brand decides whether the file reads as MP4.
        System.arraycopy(brand.getBytes(StandardCharsets.ISO_8859_1), 0, content, 8, 4);
        Files.write(video.toPath(), content);
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // Extends the file to the given size in MiB and never below its real length: 0 keeps
            // it as it is, and 50 gives 52428800 bytes.
            file.setLength(Math.max(content.length, megabytes * 1024 * 1024));
        }
        // Cleared so that a callback which never fires shows as null rather than as the previous
        // pick's outcome.
        heard = null;
        MediaManager.pickVideo(game, new Recorder());
        answer(video);
        // Runs the work posted to the main looper, so the callback and any toast have happened
        // before heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void aVideoIsHandedBackOnlyAsAnMp4OfAtMost60SecondsAnd50Megabytes() throws Exception {
        // 50 MiB is accepted, so the size limit includes 50; the video comes back as a content Uri
        // and no toast has been shown.
        assertEquals("content", ((Uri) pickVideo("example/video-short.mp4", "isom", 50)).getScheme());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The long example is refused for its duration even at its real size.
        assertEquals(MediaConstants.ERROR_MAX_TIME, pickVideo("example/video-long.mp4", "isom", 0));
        assertEquals("The video is too long. Please choose one of at most 60 seconds.", ShadowToast.getTextOfLatestToast());

        // The same short video padded to 51 MiB is refused for size.
        assertEquals(MediaConstants.ERROR_MAX_SIZE, pickVideo("example/video-short.mp4", "isom", 51));
        assertEquals("The video is too large. Please choose one of at most 50 MB.", ShadowToast.getTextOfLatestToast());

        // Only the brand differs from the accepted file, and 3gp4 is refused as not MP4.
        assertEquals(MediaConstants.ERROR_ABOUT_VIDEO, pickVideo("example/video-short.mp4", "3gp4", 0));
        assertEquals("This video cannot be used. Please choose an MP4 video.", ShadowToast.getTextOfLatestToast());
    }
}
