/*
 * Provides the sdid off the main thread. When loadSdId finds no stored id, generateSdId submits a
 * task to IdentifierThread's executor. The task takes the static write lock, fills sdId from
 * AdIdProvider's value or, if that is empty, from a UUID, and persists it. getSdId returns a
 * non-empty sdId at once; otherwise it waits on the saved Future and reads sdId under the read
 * lock.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class AsyncSdIdProvider extends SdIdProvider
{
    /**
     * Created lazily with double-checked locking; volatile makes the fully constructed object
     * visible to other threads.
     */
    private static volatile AsyncSdIdProvider instance;
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * Has no initializer, so the Future assigned by generateSdId while the superclass constructor
     * is still running is not reset afterward.
     */
    private volatile Future<?> generation;

    private AsyncSdIdProvider(Context context)
    {
        super(context);
    }

    @Override
    String getSdId()
    {
        if(TextUtils.isEmpty(sdId))
        {
            // The wait below blocks, so a call on the main thread gets a RuntimeException instead
            // of stalling the UI.
            if(IdentifierUtil.isMainThread())
            {
                throw new RuntimeException("不能在主线程中调用getSdId方法来获取sdid !!!");
            }
            // Waits for the generating task, which may not have taken the write lock yet.
            try {
                generation.get();
            } catch (Exception e) {
            }
            lock.readLock().lock();
            try {
                return sdId;
            }
            finally
            {
                lock.readLock().unlock();
            }
        }
        return sdId;
    }

    static SdIdProvider getProvider(Context context)
    {
        if(instance == null)
        {
            synchronized (AsyncSdIdProvider.class)
            {
                if(instance == null)
                {
                    instance = new AsyncSdIdProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    void generateSdId()
    {
        generation = IdentifierThread.getExecutor().submit(new Runnable() {
            @Override
            public void run()
            {
                // Held across generate and persist, so a reader under the read lock sees sdId only
                // after it has been upper-cased and saved.
                lock.writeLock().lock();
                try
                {
                    String adId = AdIdProvider.getInstance(context).getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        sdId = adId.toUpperCase();
                        source = ADID_SOURCE;
                    }
                    else
                    {
                        sdId = UuidProvider.getInstance(context).getUuid().toUpperCase();
                        source = UUID_SOURCE;
                    }
                    normalizeAndPersist();
                }
                finally {
                    lock.writeLock().unlock();
                }
            }
        });
    }
}
