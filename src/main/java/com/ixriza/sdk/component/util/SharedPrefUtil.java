/*
 * Wraps a private SharedPreferences file with string and boolean access; each put or remove is its
 * own edit, applied in the background.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the SDK.
 */
public class SharedPrefUtil {
    private final SharedPreferences sharedPreferences;

    public SharedPrefUtil(Context context, String prefName) {
        // The system keeps one SharedPreferences object per name, so two instances made with the
        // same prefName see each other's writes.
        this.sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a get right after sees the value, while the disk write
        // happens later.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /** null when the key is absent. */
    public String getString(String key) {
        return getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
