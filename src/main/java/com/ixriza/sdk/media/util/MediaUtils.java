/*
 * Static helpers for media Uris. One reads a file's size, from the file system for file Uris and
 * from the content resolver for the rest. The other makes a Uri that a new image can be written
 * to; its form depends on the Android version.
 */
package com.ixriza.sdk.media.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

public class MediaUtils {

    /**
     * The size in bytes of a file or content Uri's file; 0 when it is not known.
     */
    public static long getFileSize(Context context, Uri uri) {
        // A file Uri is measured directly; File.length gives 0 for a file that does not exist.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        // Any other scheme is queried for OpenableColumns.SIZE. A null cursor, an empty result or
        // a null size all fall through to 0, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return 0;
    }

    /**
     * A new picture's Uri that another app (camera, crop screen) can write to: a media store
     * entry, with its file named in dir below Android 10, or the file itself below Android 7.
     */
    public static Uri newImageUri(Context context, String dir) {
        // Named after the current time in milliseconds. From Android 10 on, this file object is
        // not used.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the media store chooses the location itself, so no path is
            // given.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        // Below Android 10 the directory has to exist before the other app can write the file.
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return Uri.fromFile(file);
    }
}
