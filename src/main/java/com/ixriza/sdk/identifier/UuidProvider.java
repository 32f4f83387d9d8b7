/*
 * Loads the UUID from preferences into memory on first use, or makes and stores a random one when
 * the file has none. Later calls return the copy in memory. The getter and the factory are
 * synchronized, so two first calls made at the same time cannot produce two different UUIDs.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random UUID made on first use and kept in the OMTUUID preferences, so it stays the same
 * across restarts.
 */
final class UuidProvider
{
    private static final String PREFS_NAME = "OMTUUID";
    private static final String UUID_KEY = "UUID";

    private static UuidProvider instance;
    private final PrefsStore prefs;
    private String uuid;

    static synchronized UuidProvider getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new UuidProvider(context);
        }
        return instance;
    }

    private UuidProvider(Context context)
    {
        this.prefs = new PrefsStore(context.getApplicationContext(), PREFS_NAME);
    }

    /**
     * Never null: the stored UUID, else a new one that is stored.
     */
    synchronized String getUuid()
    {
        if(TextUtils.isEmpty(uuid))
        {
            uuid = prefs.getString(UUID_KEY);
            // An empty stored value counts as missing and is replaced with a new UUID.
            if(TextUtils.isEmpty(uuid))
            {
                uuid = UUID.randomUUID().toString();
                prefs.putString(UUID_KEY, uuid);
            }
        }
        return uuid;
    }
}
