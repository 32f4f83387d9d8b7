/*
 * Both share paths follow the same steps: check the input, choose the target package, and build an
 * ACTION_SEND intent bound to that package. They then check that the intent resolves and start it.
 * Each early exit calls onShareFailed with one of the ERROR_ codes and a message, then returns.
 * sharePhoto also writes the photo into the cache folder and attaches its content URI, with read
 * permission, before starting.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.callback.share.ShareCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares a link or a photo to a platform's app, handing it Android's send intent. A photo goes
 * as a copy in the cache, readable by the app through SharedFileProvider. The share succeeds once
 * the platform's app has taken it.
 */
public class IxriZaShare {
    /** Link and photo. */
    public static final int PLATFORM_FACEBOOK = 5;
    /** Photo only. */
    public static final int PLATFORM_INSTAGRAM = 11;

    /**
     * These codes go to onShareFailed. In order, they cover a missing activity, link or photo; a
     * failure starting the app or preparing the photo; an app that is not installed; and a
     * platform that cannot take this kind of share.
     */
    public static final int ERROR_INCOMPLETE_PARAMETER = 1;
    public static final int ERROR_SHARE_FAILED = 2;
    public static final int ERROR_NOT_INSTALLED = 3;
    public static final int ERROR_NOT_SUPPORT = 4;

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String SHARE_DIR = "ixriza_share";

    /**
     * @param imageUrl  not sent: the platform draws the link's preview from the page itself
     * @param shareName the share's title on the platform's screen
     */
    public static void share(int platform, Activity activity, String link, String title, String content,
                             String imageUrl, String shareName, ShareCallback callback) {
        if (activity == null || TextUtils.isEmpty(link)) {
            callback.onShareFailed(ERROR_INCOMPLETE_PARAMETER, "a link and the game activity are needed");
            return;
        }
        // Only the link-capable platform gets past this check. The photo-only platform and any
        // unknown number get ERROR_NOT_SUPPORT.
        if (platform != PLATFORM_FACEBOOK) {
            callback.onShareFailed(ERROR_NOT_SUPPORT, "platform " + platform + " does not share links");
            return;
        }
        // setPackage binds the intent to one app, so no chooser appears. For example, content
        // "Join me" and a link give "Join me", a newline, then the link, while empty content sends
        // the link alone.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? link : content + "\n" + link)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TITLE, shareName);
        if (installed(activity, intent, callback)) {
            start(activity, intent, callback);
        }
    }

    /**
     * @param imagePath the photo's file; else
     * @param bitmap    the photo itself
     */
    public static void sharePhoto(int platform, Activity activity, String imagePath, Bitmap bitmap,
                                  String shareContent, String shareName, ShareCallback callback) {
        // A path is used only when it names an existing regular file, and it wins when both a path
        // and a bitmap are given; otherwise the bitmap is the fallback.
        File image = TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile() ? null : new File(imagePath);
        if (activity == null || image == null && bitmap == null) {
            callback.onShareFailed(ERROR_INCOMPLETE_PARAMETER, "a photo and the game activity are needed");
            return;
        }
        String packageName = platform == PLATFORM_FACEBOOK ? FACEBOOK_PACKAGE
                : platform == PLATFORM_INSTAGRAM ? INSTAGRAM_PACKAGE : null;
        if (packageName == null) {
            callback.onShareFailed(ERROR_NOT_SUPPORT, "platform " + platform + " does not share photos");
            return;
        }
        // The read-URI grant lets the receiving app open the content URI added below, even though
        // the cache file is private to this app.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, shareContent)
                .putExtra(Intent.EXTRA_TITLE, shareName)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The install check comes before the copy, so no cache file is written when the app is
        // missing.
        if (!installed(activity, intent, callback)) {
            return;
        }
        try {
            // A failure while creating the folder, writing the copy or looking up the provider
            // ends the share with ERROR_SHARE_FAILED and the exception's message.
            intent.putExtra(Intent.EXTRA_STREAM, sharedCopy(activity, image, bitmap));
        } catch (Exception e) {
            callback.onShareFailed(ERROR_SHARE_FAILED, "the photo could not be prepared: " + e.getMessage());
            return;
        }
        start(activity, intent, callback);
    }

    /** Whether the intent's platform app is installed; if not, the callback is told so. */
    private static boolean installed(Activity activity, Intent intent, ShareCallback callback) {
        // resolveActivity looks for an activity that matches the package-bound intent. On newer
        // Android versions that also depends on the target package being visible to this app.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onShareFailed(ERROR_NOT_INSTALLED, intent.getPackage() + " is not installed");
            return false;
        }
        return true;
    }

    private static void start(Activity activity, Intent intent, ShareCallback callback) {
        try {
            // Success is reported as soon as the activity starts, so a post the person then
            // abandons still counts as a success.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            callback.onShareFailed(ERROR_SHARE_FAILED, e.getMessage());
            return;
        }
        callback.onShareSuccess();
    }

    /** The photo copied to the share folder in the cache, as a content URI. */
    private static Uri sharedCopy(Activity activity, File image, Bitmap bitmap) throws Exception {
        File dir = new File(activity.getCacheDir(), SHARE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The copy keeps the source file's name, so a later photo with the same name overwrites
        // the earlier copy. A bitmap is always written as photo.png.
        File copy = new File(dir, image != null ? image.getName() : "photo.png");
        try (OutputStream out = new FileOutputStream(copy)) {
            if (image == null) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                try (InputStream in = new FileInputStream(image)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        // The authority is read from SharedFileProvider's manifest entry; a missing entry throws
        // NameNotFoundException, which sharePhoto catches. getUriForFile throws
        // IllegalArgumentException if the share folder is not among the provider's configured
        // paths.
        String authority = activity.getPackageManager()
                .getProviderInfo(new ComponentName(activity, SharedFileProvider.class), 0).authority;
        return FileProvider.getUriForFile(activity, authority, copy);
    }

    /** Serves the share folder to the platforms' apps (its own class, so no other FileProvider clashes). */
    public static class SharedFileProvider extends FileProvider {
    }
}
