package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in one private SharedPreferences file.
 */
class PrefsStore
{
    private final SharedPreferences prefs;

    PrefsStore(Context context, String prefsName)
    {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns null, not "", for a key never written.
     */
    String getString(String key)
    {
        return prefs.getString(key, null);
    }

    void putString(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }
}
