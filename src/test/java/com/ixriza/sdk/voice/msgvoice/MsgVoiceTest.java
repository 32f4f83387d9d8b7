/*
 * Tests the voice-message helpers. Uploading a file to the test backend must give a URL that
 * serves the same bytes, and uploading a missing file must fail with no URL. The audio helper must
 * refuse to record while it is playing or already recording. Playback length comes from
 * ShadowMediaPlayer media info registered for the path, and time is advanced on the main looper
 * until playback ends.
 */
package com.ixriza.sdk.voice.msgvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MsgVoiceTest extends BackendTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadAnswersTheUrlWhereTheServerServesTheFileAndFailsWithoutAFile() throws Exception {
        File file = folder.newFile("hello.amr");
        // ISO-8859-1 maps each char to one byte, so the bytes written are exactly the ones
        // compared after download.
        byte[] audio = "#!AMR\n voice bytes".getBytes("ISO-8859-1");
        Files.write(file.toPath(), audio);
        // A one-slot array lets the lambda publish its result, which stays null until the callback
        // runs.
        Object[][] result = new Object[1][];
        IxriZaMsgVoice.upload(file.getPath(), (status, message, url) -> result[0] = new Object[]{status, url});
        Await.until(() -> result[0] != null);
        assertEquals(true, result[0][0]);
        try (InputStream in = new URL((String) result[0][1]).openStream()) {
            assertArrayEquals(audio, in.readAllBytes());
        }

        result[0] = null;
        // This file is never created in the temporary folder.
        IxriZaMsgVoice.upload(new File(folder.getRoot(), "none.amr").getPath(),
                (status, message, url) -> result[0] = new Object[]{status, url});
        Await.until(() -> result[0] != null);
        assertEquals(false, result[0][0]);
        assertNull(result[0][1]);
    }

    @Test
    public void recorderRefusesToStartWhilePlayingOrRecording() throws Exception {
        String played = folder.newFile("played.amr").getPath();
        // Registers a 2000 ms duration for this path, so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MsgVoiceAudioHelper helper = new MsgVoiceAudioHelper();
        int[] failures = {0};
        MsgVoiceCallback.OnCaptureListener listener = code -> failures[0]++;

        assertTrue(helper.startPlay(played));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.startRecord(new File(folder.getRoot(), "a.amr").getPath(), listener));
        assertFalse(helper.isRecording());

        // 2500 ms passes the 2000 ms duration, so playback has finished and recording is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(helper.isPlaying());
        assertTrue(helper.startRecord(new File(folder.getRoot(), "b.amr").getPath(), listener));
        assertFalse(helper.startRecord(new File(folder.getRoot(), "c.amr").getPath(), listener));
        // Refusals only return false; they never reach the capture listener.
        assertEquals(0, failures[0]);
        helper.release();
    }
}
