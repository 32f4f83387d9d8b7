/*
 * Loads the sdid in the constructor: first from its own preferences, then from legacy OriginalId
 * preferences, then from an SD card file keyed by a hash of the package name. Only if all of these
 * are empty does it call the subclass's generateSdId. Whatever is found or generated goes through
 * normalizeAndPersist, which upper-cases it and writes it to preferences. It is also written back
 * to the SD card unless it came from there. getProvider picks the synchronous ANDROID_ID subclass
 * or the asynchronous one from a flag.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

abstract class SdIdProvider
{
    private static final String SDID_PREFS_NAME = "OMTSDID";
    private static final String SDID_KEY = "SDID";

    protected static final String ORIGINAL_ID_KEY = "OriginalId";
    protected static final String SD_SOURCE = "sd";
    protected static final String CACHE_SOURCE = "cache";
    protected static final String UUID_SOURCE = "uuid";
    protected static final String ADID_SOURCE = "adid";

    private static final String ORIGINAL_PREFS_NAME = "SdkOriginalId";
    private static final String DATA_REPORTS_PREFS_NAME = "DataReports";

    protected volatile String sdId;
    protected Context context;
    /**
     * Stays cache for ids from preferences or legacy keys; subclasses and loadSdId set sd, adid or
     * uuid when the value comes from those.
     */
    protected String source = CACHE_SOURCE;
    /**
     * Set only by loadSdId; when true, normalizeAndPersist skips writing the SD card copy the id
     * was just read from.
     */
    private boolean fromSdCard;
    private static String packageHash;
    private PrefsStore prefs;

    protected SdIdProvider(Context context)
    {
        this.context = context.getApplicationContext();
        SdIdProvider.packageHash = EncryptUtil.md5(context.getPackageName());
        this.prefs = new PrefsStore(this.context, SDID_PREFS_NAME);
        // Runs last because it needs prefs and packageHash, and it may call the subclass's
        // generateSdId before the subclass constructor body runs.
        loadSdId();
    }

    static SdIdProvider getProvider(Context context)
    {
        // The flag is read on every call, and each subclass keeps its own singleton.
        if(IxriZaIdentifier.useAndroidId)
        {
            return SyncSdIdProvider.getProvider(context);
        }
        else
        {
            return AsyncSdIdProvider.getProvider(context);
        }
    }

    private void loadSdId()
    {
        this.sdId = prefs.getString(SDID_KEY);

        if (TextUtils.isEmpty(this.sdId))
        {
            String originalId = new PrefsStore(this.context, ORIGINAL_PREFS_NAME).getString(ORIGINAL_ID_KEY);
            if (TextUtils.isEmpty(originalId))
            {
                originalId = new PrefsStore(this.context, DATA_REPORTS_PREFS_NAME).getString(ORIGINAL_ID_KEY);
            }

            if (!TextUtils.isEmpty(originalId))
            {
                this.sdId = originalId.toUpperCase();
            }
        }

        if (TextUtils.isEmpty(this.sdId))
        {
            this.sdId = SdCardUtil.readFromSdWithCheck("", SdIdProvider.packageHash, new SdCardUtil.DefaultEncryptor());
            this.fromSdCard = !TextUtils.isEmpty(this.sdId);
            if (this.fromSdCard)
            {
                this.source = SD_SOURCE;
            }
        }

        if (TextUtils.isEmpty(this.sdId))
        {
            generateSdId();
        }
        else
        {
            normalizeAndPersist();
        }
    }

    private void saveToSdCard()
    {
        SdCardUtil.saveToSdWithCheck("", SdIdProvider.packageHash, this.sdId, new SdCardUtil.DefaultEncryptor());
    }

    private void saveToPrefs()
    {
        prefs.putString(SDID_KEY, this.sdId);
    }

    abstract void generateSdId();

    abstract String getSdId();

    String getCachedSdId()
    {
        return sdId;
    }

    public String getSource()
    {
        return source;
    }

    protected String readSdIdFromPrefs()
    {
        return prefs.getString(SDID_KEY);
    }

    protected void normalizeAndPersist()
    {
        if(!TextUtils.isEmpty(sdId))
        {
            sdId = sdId.toUpperCase();
            saveToPrefs();
            if(!this.fromSdCard)
            {
                saveToSdCard();
            }
        }
    }
}
