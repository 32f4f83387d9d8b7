/*
 * Tests how IxriZaIdentifier produces and keeps the sdid. It is read from the OMTSDID preferences
 * first, then from a checked copy on external storage under .ixriza named by the MD5 of the
 * package name, and otherwise generated on the identifier thread. Every test starts from the wiped
 * device that newDevice makes, and restart mimics a new process so the next getInstance rereads
 * stored state. Main-thread callers use the Sync getters, which give empty while generation is
 * pending, and background callers use the blocking getters.
 */
package com.ixriza.sdk.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaIdentifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's start makes an sdid in the background: let it finish, then wipe the device. */
    @Before
    public void newDevice() throws Exception {
        // The start's generation must finish first, or it could write its sdid after the wipe and
        // leak into the test.
        awaitSdId();
        // The blocking getter throws on the test's thread, so it is run on its own thread.
        offMainThread(() -> identifier().getSdId());
        clearAppData();
        // Deletes the SD copy as well, because clearing app data leaves it and the next start
        // would read it back, as the first test shows.
        new File(Environment.getExternalStorageDirectory(), ".ixriza/" + EncryptUtil.md5(app.getPackageName())).delete();
        // Resets the singletons so the test's first getInstance starts from the empty state.
        restart();
    }

    /** A new process: the singletons go, the prefs and the SD copy stay. */
    private void restart() throws Exception {
        // Each listed class must declare a static field named instance; getDeclaredField throws
        // NoSuchFieldException for any class that lacks one.
        for (Class<?> c : new Class<?>[]{IxriZaIdentifier.class, AsyncSdIdProvider.class, SyncSdIdProvider.class,
                IdentifierStore.class, UuidProvider.class, AdIdProvider.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void clearAppData() {
        // Only these three preference files are cleared; the SD copy is left in place.
        for (String prefs : new String[]{"OMTSDID", "OMTDEVICEID", "OMTUUID"}) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private IxriZaIdentifier identifier() {
        return IxriZaIdentifier.getInstance(app);
    }

    /** Polls as a main-thread caller must while the sdid is generated in the background. */
    private String awaitSdId() throws InterruptedException {
        // Gives up after 500 tries of 10 ms, about 5 s, and then returns whatever the getter
        // holds, which may still be empty.
        for (int i = 0; i < 500 && identifier().getSdIdSync().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return identifier().getSdIdSync();
    }

    /**
     * Runs call on a new thread and blocks on its result; an exception thrown inside comes back
     * from get wrapped in ExecutionException.
     */
    private static String offMainThread(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void sdidSurvivesRestartsAndADataClearAndIsTheSameForEveryCaller() throws Exception {
        String sdId = awaitSdId();
        assertFalse(sdId.isEmpty());
        assertEquals(sdId, offMainThread(() -> identifier().getSdId()));
        assertEquals(sdId, identifier().getIfIdSync());

        restart();
        // After restart the sdid is read back from the preferences that survived.
        assertEquals(sdId, identifier().getSdIdSync());

        clearAppData();
        restart();
        // With the preferences gone, the sdid comes back from the SD copy.
        assertEquals(sdId, identifier().getSdIdSync());
        assertEquals("sd", SdIdProvider.getProvider(app).getSource());
    }

    @Test
    public void sdidComesFromPrefsBeforeTheSdCopyAndIsGeneratedWhenTheCopyFailsItsCheck() throws Exception {
        String key = EncryptUtil.md5(app.getPackageName());
        SdCardUtil.saveToSdWithCheck("", key, "sd-id", new SdCardUtil.DefaultEncryptor());
        app.getSharedPreferences("OMTSDID", Context.MODE_PRIVATE).edit().putString("SDID", "prefs-id").commit();
        // Both sources hold a value and the preferences win; the result is upper-cased, so
        // prefs-id reads back as PREFS-ID.
        assertEquals("PREFS-ID", identifier().getSdIdSync());

        try (FileWriter copy = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".ixriza/" + key))) {
            // Replaces the copy's content so it no longer matches the check it is read with, and
            // the copy is rejected.
            copy.write(EncryptUtil.md5("sd-id") + "changed");
        }
        clearAppData();
        restart();
        // Play services is absent here, so the generated sdid is the UUID
        assertEquals(identifier().getUUID().toUpperCase(), awaitSdId());
        assertEquals("uuid", SdIdProvider.getProvider(app).getSource());
    }

    @Test
    public void deviceIdIsTheMd5OfTheSdidAndIsNotKeptWhileTheSdidIsPending() throws Exception {
        // Holds the identifier thread, so the generation waits behind this task
        CountDownLatch release = new CountDownLatch(1);
        // The task blocks until release counts down, so work queued behind it on the identifier
        // thread, including sdid generation, waits.
        IdentifierThread.getExecutor().execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        FutureTask<String> waiting = new FutureTask<>(() -> identifier().getSdId());
        try {
            // While the thread is held no sdid exists: the sync getter gives empty, the blocking
            // one throws on this thread, and no device id is derived.
            assertEquals("", identifier().getSdIdSync());
            assertThrows(RuntimeException.class, () -> identifier().getSdId());
            assertEquals("", identifier().getDeviceIdSync());
            new Thread(waiting).start();
            // Gives the waiting thread time to reach its wait before the executor is freed.
            Thread.sleep(200);
        } finally {
            // Done in finally so a failed assertion still frees the executor and does not leave
            // later work blocked.
            release.countDown();
        }
        String sdId = awaitSdId();
        // a background caller asking meanwhile waits for the sdid
        assertEquals(sdId, waiting.get());
        // Once the sdid exists, the device id is its IdentifierUtil.md5, whether read sync or from
        // a background thread.
        assertEquals(IdentifierUtil.md5(sdId), identifier().getDeviceIdSync());
        assertEquals(IdentifierUtil.md5(sdId), offMainThread(() -> identifier().getDeviceId()));
    }
}
