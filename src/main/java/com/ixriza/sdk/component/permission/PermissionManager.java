/*
 * Runs a permission check on the main thread and, when anything is missing, parks the listener
 * under a fresh id and starts ProxyActivity with the permissions and that id. The proxy asks the
 * system with the id as request code, then looks the listener up by it, finishes, and reports
 * either a grant or the denied list. The static map is the only state the two share.
 */
package com.ixriza.sdk.component.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the user for runtime permissions on behalf of an activity that does not forward
 * onRequestPermissionsResult (the game's): a transparent ProxyActivity asks and hands the answer
 * to the listener. May be called from any thread; the listener runs on the main thread.
 */
public class PermissionManager {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ID = "id";
    /**
     * Ids start at 1, because incrementAndGet runs before the first use, so 0 never names a
     * request.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * Holds each listener from its request until the proxy's answer removes it.
     */
    private static final Map<Integer, OnPermissionResultListener> PENDING = new ConcurrentHashMap<>();

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager getInstance(Activity activity) {
        // A new object per call, holding only the activity.
        return new PermissionManager(activity);
    }

    /**
     * Granted at once when every permission already is; otherwise the user is asked for them.
     */
    public void request(final String[] permissions, final OnPermissionResultListener listener) {
        activity.runOnUiThread(() -> {
            boolean granted = true;
            for (String permission : permissions) {
                // Every permission is checked; an empty array counts as granted at once.
                granted &= PermissionUtil.checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                listener.onGranted();
                return;
            }
            // The id doubles as the request code, which is how the answer finds its listener.
            int id = NEXT_ID.incrementAndGet();
            PENDING.put(id, listener);
            activity.startActivity(new Intent(activity, ProxyActivity.class)
                    .putExtra(EXTRA_PERMISSIONS, permissions).putExtra(EXTRA_ID, id));
        });
    }

    /**
     * Shows the system's permission prompt and finishes with its answer.
     */
    public static class ProxyActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null only on first creation, so a proxy recreated after a configuration change does
            // not ask a second time.
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), getIntent().getIntExtra(EXTRA_ID, 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removed before use, so a listener is called at most once; a missing id extra reads
            // as 0 and finds no listener.
            OnPermissionResultListener listener = PENDING.remove(requestCode);
            finish();
            if (listener == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A missing result counts as denied: permissions [A, B] with results [GRANTED]
                // give denied [B].
                if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(denied);
            }
        }
    }
}
