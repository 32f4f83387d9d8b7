/*
 * Byte and file helpers for avatar pictures: one drains an input stream into memory, the other
 * removes a temporary picture by its Uri. Neither opens nor closes the stream, and the whole
 * picture is held in memory.
 */
package com.ixriza.sdk.portrait.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AvatarFileUtil {

    /**
     * The rest of the stream; the caller closes it.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        // The buffer grows as needed, so the rest of the stream ends up in memory; an empty stream
        // gives an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads up to 8192 bytes per pass until read returns -1 at the end; a read error passes
        // out as IOException.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Deletes a temporary picture: the file of a file Uri, the media store row of a content Uri.
     */
    public static void deleteTempFile(Context context, Uri uri) {
        // A null context or Uri does nothing.
        if (context == null || uri == null) {
            return;
        }
        try {
            // Only file and content schemes are handled; any other scheme leaves the picture in
            // place.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                // The boolean result of delete is not checked, so a missing file passes silently.
                new File(uri.getPath()).delete();
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }
}
