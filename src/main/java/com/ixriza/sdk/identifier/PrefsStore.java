/*
 * Binds SharedPrefUtil to one named preferences file, so identifier classes can keep their values
 * in files of their own.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

/**
 * String values in one private SharedPreferences file.
 */
class PrefsStore extends SharedPrefUtil
{
    PrefsStore(Context context, String prefsName)
    {
        super(context, prefsName);
    }
}
