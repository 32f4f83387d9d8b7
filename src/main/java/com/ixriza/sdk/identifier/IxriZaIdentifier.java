/*
 * Sends every request to a provider of this package: sdid calls to SdIdProvider, the device id to
 * IdentifierStore, the advertising id to AdIdProvider and the UUID to UuidProvider, each built
 * from the stored application context. The plain getters may block or wait for generation. The
 * Sync getters only read what is cached and give "" when nothing is there yet.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

/**
 * The SDK's device identifiers: the sdid, the device id derived from it, the advertising id and the
 * UUID. One instance per process, holding the application context.
 */
public class IxriZaIdentifier
{
    /**
     * Chooses the sdid source: true makes it from the Android ID on the calling thread, false from
     * the advertising id (else a UUID) on a background executor. Set it before the first lookup.
     */
    public static boolean useAndroidId = false;

    private static final String IF_ID_VERSION = "1";

    /**
     * volatile, so a thread that passes the unsynchronized first check never sees an instance that
     * is only partly constructed.
     */
    private static volatile IxriZaIdentifier instance;
    private final Context context;

    public static IxriZaIdentifier getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized (IxriZaIdentifier.class)
            {
                if(instance == null)
                {
                    // Only the first caller's context is used; later contexts are ignored.
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    private IxriZaIdentifier(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * Off the main thread this may wait for a generation in progress; on the main thread it
     * throws while the async sdid is still pending.
     */
    public String getSdId()
    {
        return SdIdProvider.getProvider(context).getSdId();
    }

    /**
     * Never blocks: "" while the sdid is pending.
     */
    public String getSdIdSync()
    {
        String sdId = SdIdProvider.getProvider(context).getCachedSdId();
        // TextUtils.isEmpty treats null as empty, so a null cache is returned as "".
        return TextUtils.isEmpty(sdId) ? "" : sdId;
    }

    /**
     * The MD5 form of the auth id. Off the main thread it first waits for the sdid, so the auth id
     * can be derived.
     */
    public String getDeviceId()
    {
        if(!IdentifierUtil.isMainThread())
        {
            // The result is thrown away; the call only blocks until the sdid exists, so that the
            // store can derive the device id from it. It is skipped on the main thread, because
            // getSdId can throw there.
            getSdId();
        }
        return IdentifierStore.getInstance(context).getDeviceId();
    }

    /**
     * Does not wait: "" while there is no sdid to derive it from.
     */
    public String getDeviceIdSync()
    {
        return IdentifierStore.getInstance(context).getDeviceId();
    }

    /**
     * Looks the advertising id up again, blocking; "" on the main thread or without Play services.
     */
    public String getRealTimeAdId()
    {
        return AdIdProvider.getInstance(context).getAdId();
    }

    /**
     * The advertising id of the last lookup, without a new one.
     */
    public String getAdIdSync()
    {
        return AdIdProvider.getInstance(context).getCachedAdId();
    }

    /**
     * The ifid is the sdid.
     */
    public String getIfIdSync()
    {
        return getSdIdSync();
    }

    public String getUUID()
    {
        return UuidProvider.getInstance(context).getUuid();
    }

    /**
     * The version of the identifier scheme, reported beside the ids.
     */
    public static String getIfIdVersion()
    {
        return IF_ID_VERSION;
    }
}
