/*
 * Lets code that asks the camera or gallery be driven under Robolectric. setUp declares a camera
 * and registers MediaStoreProvider under the media store authority, and answer then plays the
 * chosen app's reply to a request that was caught. A gallery reply inserts an entry, copies the
 * file into it through the content resolver and, for a video, parses its boxes into
 * ShadowMediaMetadataRetriever, so later duration and MIME lookups on that Uri succeed. setUp must
 * run before answer, because answer's insert and openOutputStream go to the registered provider.
 */
package com.ixriza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part, for the Unity host example and the tests: it has a camera, a media store
 * (MediaStoreProvider, keeping each entry as a file), camera and gallery apps that answer an
 * activity's request with a given file, and a media parser that reads an mp4's duration and type
 * from the file's own boxes for Robolectric's MediaMetadataRetriever.
 */
public final class Device {
    private Device() {
    }

    public static void setUp(Application application) {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Registers the provider under MediaStore.AUTHORITY, so MediaStore content Uris resolve to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * What the camera or gallery app asked with request gives back when the user chose file
     * (resultCode RESULT_OK) or cancelled: the camera writes the file to its output Uri, the
     * gallery adds it to the media store and answers its Uri.
     */
    public static Intent answer(Context context, Intent request, int resultCode, File file) throws IOException {
        // A cancelled or failed answer writes nothing and returns no data, so file may then be
        // null.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return null;
        }
        // A capture request names its own output Uri in EXTRA_OUTPUT; the file goes there and the
        // reply carries no data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            copy(context, file, request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            return null;
        }
        // String.valueOf turns a missing type into the text "null", which does not start with
        // video/, so an untyped request is treated as one for images.
        boolean video = String.valueOf(request.getType()).startsWith("video/");
        // The new entry's Uri is the collection's Uri with the next id appended, e.g. .../media/1
        // for the first insert.
        Uri uri = context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        copy(context, file, uri);
        if (video) {
            // The whole file is read into memory again to parse its boxes; only videos get
            // metadata.
            parseVideo(context, uri, Files.readAllBytes(file.toPath()));
        }
        // The gallery answers with the new entry's Uri as the intent's data.
        return new Intent().setData(uri);
    }

    private static void copy(Context context, File file, Uri uri) throws IOException {
        // The provider's openFile adds MODE_CREATE, so writing to a freshly inserted entry creates
        // its file.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * Duration (moov/mvhd) and MIME type (ftyp brand) of an ISO media file; nothing for others.
     */
    static void parseVideo(Context context, Uri uri, byte[] content) {
        // Walks boxes that each start with a 4-byte big-endian size and a 4-character type;
        // ByteBuffer's default order is big-endian.
        ByteBuffer file = ByteBuffer.wrap(content);
        String mime = null;
        // at + 8 <= length keeps each box header read inside the array.
        for (int at = 0; at + 8 <= content.length; ) {
            int size = file.getInt(at);
            String type = new String(content, at + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (type.equals("ftyp")) {
                String brand = new String(content, at + 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                // The four bytes after the ftyp header choose the type: a brand starting with 3g
                // gives 3gpp, "qt  " QuickTime, anything else mp4.
                mime = brand.startsWith("3g") ? "video/3gpp" : brand.equals("qt  ") ? "video/quicktime" : "video/mp4";
            } else if (type.equals("moov") && mime != null) {
                // moov holds other boxes: skipping only its 8-byte header makes the next pass read
                // its first child, which is how mvhd inside it is reached.
                at += 8;
                continue;
            } else if (type.equals("mvhd") && mime != null) {
                // The version byte picks the layout: version 1 stores 64-bit times, so the
                // timescale and duration sit further in.
                boolean v1 = content[at + 8] == 1;
                long timescale = file.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
                long duration = v1 ? file.getLong(at + 32) : file.getInt(at + 24) & 0xffffffffL;
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration * 1000 / timescale));
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                        MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
                // Stops at the first mvhd; both keys are registered for the same Uri data source.
                return;
            }
            // A size under 8 cannot even hold its header and would not move at forward, so the
            // walk stops there.
            if (size < 8) {
                return;
            }
            at += size;
        }
    }

    /**
     * The media store: each inserted entry is a file; entries open, answer their size and name,
     * and delete.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Keyed by the full entry Uri string, so a Uri must match exactly, collection included, to
         * be found.
         */
        private final Map<String, File> files = new ConcurrentHashMap<>();
        /**
         * Ids start at 1 and are shared by the image and video collections, so no two entries get
         * the same file name in dir.
         */
        private final AtomicLong nextId = new AtomicLong();
        private File dir;

        @Override
        public boolean onCreate() {
            try {
                // Each provider instance gets its own temporary directory, made when Robolectric
                // creates the provider.
                dir = Files.createTempDirectory("media-store").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // values are ignored, and the entry's file is not created until it is first opened for
            // writing.
            Uri entry = ContentUris.withAppendedId(uri, nextId.incrementAndGet());
            files.put(entry.toString(), new File(dir, String.valueOf(ContentUris.parseId(entry))));
            return entry;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(uri.toString());
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // MODE_CREATE is added to whatever mode is asked, so the first write creates the file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = files.get(uri.toString());
            if (file == null) {
                return null;
            }
            // Without a projection the row has the display name and the size.
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Every column but SIZE gets the file name, so any other requested column reads as
                // the name.
                row[i] = OpenableColumns.SIZE.equals(columns[i]) ? (Object) file.length() : file.getName();
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            File file = files.remove(uri.toString());
            // Returns 1 only when the entry existed and its file was deleted; an entry never
            // written still leaves the map but counts 0.
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
