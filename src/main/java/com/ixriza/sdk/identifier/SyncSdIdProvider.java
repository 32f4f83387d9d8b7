/*
 * Provides the sdid on the calling thread. getSdId falls back from memory to preferences.
 * generateSdId upper-cases ANDROID_ID, or a UUID when that is empty, and persists the result.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

final class SyncSdIdProvider extends SdIdProvider{

    private static volatile SyncSdIdProvider instance;

    private SyncSdIdProvider(Context context)
    {
        super(context);
    }

    static SdIdProvider getProvider(Context context)
    {
        if(instance == null)
        {
            synchronized (SyncSdIdProvider.class)
            {
                if(instance == null)
                {
                    instance = new SyncSdIdProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    String getSdId()
    {
        if(TextUtils.isEmpty(this.sdId))
        {
            this.sdId = readSdIdFromPrefs();
            // Generation runs synchronously here, and nothing checks for the main thread, unlike
            // the async subclass.
            if(TextUtils.isEmpty(this.sdId))
            {
                generateSdId();
            }
        }
        return this.sdId;
    }

    @Override
    void generateSdId()
    {
        // source is not changed here, so it keeps whatever loadSdId left.
        String androidId = IdentifierUtil.getAndroidId(this.context);
        if(TextUtils.isEmpty(androidId))
        {
            this.sdId = UuidProvider.getInstance(this.context).getUuid().toUpperCase();
        }
        else
        {
            this.sdId = androidId.toUpperCase();
        }
        normalizeAndPersist();
    }
}
