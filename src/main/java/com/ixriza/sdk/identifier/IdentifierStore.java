/*
 * Keeps the auth id and device id in memory and in the OMTDEVICEID preferences. fetchAuthId falls
 * back from memory to preferences, and then to the provider's cached sdid. getDeviceId derives the
 * device id as the MD5 hex of that auth id, and each value is stored once found.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

class IdentifierStore
{
    private static final String PREFS_NAME = "OMTDEVICEID";
    private static final String DEVICE_ID_KEY = "DEVICEID";
    private static final String AUTH_ID_KEY = "AUTHID";

    private static volatile IdentifierStore instance;
    private Context context;
    private PrefsStore prefs;
    private String authId;
    private String deviceId;

    static IdentifierStore getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized (IdentifierStore.class)
            {
                if(instance == null)
                {
                    instance = new IdentifierStore(context);
                }
            }
        }
        return instance;
    }

    private IdentifierStore(Context context)
    {
        this.context = context.getApplicationContext();
        this.prefs = new PrefsStore(this.context, PREFS_NAME);
        this.authId = prefs.getString(AUTH_ID_KEY);
        this.deviceId = prefs.getString(DEVICE_ID_KEY);
    }

    String getDeviceId()
    {
        if(TextUtils.isEmpty(deviceId))
        {
            deviceId = prefs.getString(DEVICE_ID_KEY);
            if(TextUtils.isEmpty(deviceId))
            {
                // If fetchAuthId yields null, md5 returns an empty string, so an empty device id
                // is stored and the next call tries again.
                deviceId = IdentifierUtil.md5(fetchAuthId());
                prefs.putString(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    String fetchAuthId()
    {
        if(TextUtils.isEmpty(authId))
        {
            authId = prefs.getString(AUTH_ID_KEY);

            if(TextUtils.isEmpty(authId))
            {
                // The cached value is taken without waiting, so while async generation is still
                // running nothing is stored and a later call tries again.
                String sdId = SdIdProvider.getProvider(context).getCachedSdId();
                if(!TextUtils.isEmpty(sdId))
                {
                    authId = sdId;
                    prefs.putString(AUTH_ID_KEY, authId);
                }
            }
        }
        return authId;
    }

    /**
     * Returns the in-memory auth id only, without the preference or sdid fallbacks of fetchAuthId.
     */
    String getAuthId()
    {
        return this.authId;
    }

    String peekDeviceId()
    {
        return deviceId;
    }

}
