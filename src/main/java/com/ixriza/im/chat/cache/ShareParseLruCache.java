/*
 * Caches parsed share content per id, as a map from message id to string inside an LruCache.
 * LruCache counts each entry as 1 unless sizeOf is overridden, so the limit is a count of ids.
 * That count is set to a fifth of the runtime's total memory in bytes, cast to int. Add and get
 * catch and log any throwable, and get then returns null.
 */
package com.ixriza.im.chat.cache;

import android.util.Log;
import android.util.LruCache;

import java.util.HashMap;

public class ShareParseLruCache {
    private int mTotalSize;
    private LruCache<String, HashMap<Long, String>> mLruCache;

    private ShareParseLruCache() {
        mTotalSize = (int) Runtime.getRuntime().totalMemory();
        mLruCache = new LruCache<String, HashMap<Long, String>>(mTotalSize / 5);
    }

    private static final class SingletonHolder {
        private static final ShareParseLruCache INSTANCE = new ShareParseLruCache();
    }

    public static ShareParseLruCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addSharePareseContent(String id, Long messageId, String content) {
        try {
            // get also marks the id as recently used. Adding to an existing id changes its map in
            // place without changing the cache's entry count.
            HashMap<Long, String> hashContent = mLruCache.get(id);
            if (hashContent != null) {
                hashContent.put(messageId, content);
            } else {
                hashContent = new HashMap<>();
                hashContent.put(messageId, content);
                mLruCache.put(id, hashContent);
            }
        } catch (Throwable e) {
            Log.e("OneMTIM", "addSharePareseContent exception");
        }

    }

    public String getSharePareseContent(String id, Long messageId) {
        String content = null;
        try {
            HashMap<Long, String> hashContent = mLruCache.get(id);
            if (hashContent != null) {
                content = hashContent.get(messageId);
            }

        } catch (Throwable e) {
            Log.e("OneMTIM", "getSharePareseContent exception");
        }

        return content;
    }

    public void clear() {
        if (mLruCache != null) {
            mLruCache = null;
        }
        // Replaces the cache with an empty one of the same capacity; the capacity is not
        // recomputed from the current total memory.
        mLruCache = new LruCache<String, HashMap<Long, String>>(mTotalSize / 5);
    }
}
