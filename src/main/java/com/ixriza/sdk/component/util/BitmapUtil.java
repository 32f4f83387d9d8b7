/*
 * Turns a picture file into JPEG bytes within the given bounds. It reads only the size first,
 * decodes at a power-of-two sample, then scales the rest of the way and compresses.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * The picture file at path, scaled down (keeping its shape) to fit maxWidth x maxHeight, as
     * JPEG at quality 80. Throws IOException when the file is not a picture.
     */
    public static byte[] getBytes(Context context, String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A missing or non-picture file leaves the bounds at zero or below, so it fails here
        // before any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // decode at the smallest power-of-two reduction that still covers the target
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            // Example for 4000x3000 into 1000x1000: halving once gives 2000x1500, which still
            // covers the target. Halving again would leave 750 rows, too few, so the sample stays
            // at 2.
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Continuing the example, the 2000x1500 decode scales by min(0.5, 0.667) = 0.5 to
        // 1000x750. A picture already inside the bounds keeps scale 1 and is only recompressed.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max keeps each side at least one pixel; a 5000x10 strip fit to 100x100 would
            // otherwise round its height to 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
