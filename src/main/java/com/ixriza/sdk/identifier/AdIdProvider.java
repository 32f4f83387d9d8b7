/*
 * Keeps one provider per process, built from the application context. getAdId asks Play services
 * for the advertising id and stores the answer in a volatile field, which getCachedAdId reads
 * without blocking. A failed lookup overwrites the cache with "", so the cache always holds the
 * last attempt, not the last success.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixriza.sdk.component.util.LogUtil;

/**
 * The advertising id from Google Play services, and the result of the last lookup.
 */
final class AdIdProvider
{
    private static AdIdProvider instance;
    private final Context context;
    private volatile String adId = "";

    static synchronized AdIdProvider getInstance(Context context)
    {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if(instance == null)
        {
            instance = new AdIdProvider(context);
        }
        return instance;
    }

    private AdIdProvider(Context context)
    {
        // The application context is kept because it outlives any activity the caller may have
        // passed.
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks until Play services answers. Play services rejects calls on the main thread; that and
     * any other failure, such as Play services being absent, give "".
     */
    String getAdId()
    {
        try
        {
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Throwable e)
        {
            LogUtil.e("获取广告ID失败! " + e);
            adId = "";
        }
        return adId;
    }

    String getCachedAdId()
    {
        return adId;
    }
}
