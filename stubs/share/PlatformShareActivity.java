/*
 * Stand-in for the share platforms' apps that IxriZaShare sends to (the Facebook and Instagram apps,
 * not installed on this host). The host installs it as the share screen of each app on INSTALLED;
 * every other platform app (Instagram here) counts as not installed. It takes a link or a photo
 * from the send intent, prints it (a photo by its size, read through the content URI it was
 * granted), and answers success.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class PlatformShareActivity extends Activity {
    /** The platform apps the stand-in has installed. */
    public static final List<String> INSTALLED = Collections.singletonList("com.facebook.katana");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder shared = new StringBuilder("share platform " + intent.getPackage() + " received");
        for (String key : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TITLE, Intent.EXTRA_TEXT}) {
            if (intent.getStringExtra(key) != null) {
                shared.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=').append(intent.getStringExtra(key));
            }
        }
        Uri photo = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (photo != null) {
            shared.append(" photo=").append(photo).append(" (").append(size(photo)).append(" bytes)");
        }
        System.out.println(shared);
        setResult(RESULT_OK);
        finish();
    }

    private long size(Uri photo) {
        long size = 0;
        try (InputStream in = getContentResolver().openInputStream(photo)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
        } catch (Exception e) {
            return -1;
        }
        return size;
    }
}
