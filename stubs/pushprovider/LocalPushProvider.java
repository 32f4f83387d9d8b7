/*
 * Stand-in for a push provider module and its messaging service, which cannot run here. Declared
 * in the manifest as a ContentProvider, it registers itself with PushManager at start, the way a
 * provider module does. Its token is made on this machine (kept in SharedPreferences
 * "LocalPushProvider"); send(...) delivers a push as the provider's messaging service would and
 * renewToken() refreshes the token.
 */
package pushprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.IPushInstance;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushModule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalPushProvider extends ContentProvider implements IPushInstance {
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("LocalPushProvider", Context.MODE_PRIVATE);
        PushManager.getInstance().registerPushInstance(this);
        return true;
    }

    @Override
    public String getToken() {
        return prefs.getString("token", "");
    }

    @Override
    public String getPushChannel() {
        return "local";
    }

    /** An empty token gives the current one (made on first use); another is taken as the new one. */
    @Override
    public void refreshToken(String token, OnTokenRefreshedListener listener) {
        String current = token == null || token.isEmpty() ? getToken() : token;
        if (current.isEmpty()) {
            current = "local-" + UUID.randomUUID();
        }
        prefs.edit().putString("token", current).apply();
        listener.onTokenRefreshed(current);
    }

    /** The provider hands out a new token, as it does now and then. */
    public static void renewToken() {
        PushManager.getInstance().refreshToken("local-" + UUID.randomUUID(), true);
    }

    /** Delivers a push to this device, on the main thread as a messaging service gets it. */
    public static void send(String title, String content, Map<String, Object> customInfo, String taskId) {
        Map<String, Object> push = new HashMap<>();
        push.put("title", title);
        push.put("content", content);
        push.put("customInfo", customInfo);
        push.put("msgInfo", new Gson().toJson(java.util.Collections.singletonMap("taskid", taskId)));
        String json = new Gson().toJson(push);
        new Handler(Looper.getMainLooper()).post(() -> PushModule.onMessageReceived(IxriZaCore.getApplicationContext(), json));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
