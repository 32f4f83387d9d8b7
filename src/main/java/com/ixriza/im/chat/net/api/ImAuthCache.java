/*
 * Each entry is one ImAuthResult holding uid, token and line, stored as JSON under the key
 * "sessionId|gameUid" in a private preferences file. putString overwrites any earlier entry for
 * the pair, getImAuthInfoWithCache parses it back, and clean removes it. Writes use apply, so they
 * reach disk asynchronously but are visible to reads in the same process at once.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.api.result.ImAuthResult;

/**
 * The last IM auth of each account session and game user, kept in SharedPreferences so a login
 * can go on when the auth request fails.
 */
public class ImAuthCache {
    private static final String PREFS = "im_auth_cache";
    private static final Gson GSON = new Gson();

    private static String key(String sessionId, String gameUid) {
        // Null ids become the text "null", so a null sessionId still gets its own key, such as
        // "null|42".
        return sessionId + "|" + gameUid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String sessionId, String gameUid, String uid, String token, int line) {
        ImAuthResult auth = new ImAuthResult();
        auth.setUid(uid);
        auth.setToken(token);
        auth.setLine(line);
        prefs(context).edit().putString(key(sessionId, gameUid), GSON.toJson(auth)).apply();
    }

    /** The saved auth, or null. */
    public ImAuthResult getImAuthInfoWithCache(Context context, String sessionId, String gameUid) {
        String json = prefs(context).getString(key(sessionId, gameUid), null);
        return json == null ? null : GSON.fromJson(json, ImAuthResult.class);
    }

    public void clean(Context context, String sessionId, String gameUid) {
        prefs(context).edit().remove(key(sessionId, gameUid)).apply();
    }
}
