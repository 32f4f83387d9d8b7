/*
 * Reads, writes and clears cached IM auth data through ImAuthCache, passing the application, the
 * current session id and the game uid on each call. getAuthCache rebuilds an ImAuthResult from the
 * cached uid, token and line. saveAuth stores those same three fields.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.net.api.ImAuthCache
import com.ixriza.im.chat.net.api.result.ImAuthResult
import com.ixriza.im.util.CommonUtil
import com.ixriza.sdk.SdkInfoProvider

class ImSpResource {
    fun getAuthCache(): ImAuthResult? {
        val imAuthCache = ImAuthCache()
        // A null from the cache is returned as null. Otherwise a new ImAuthResult is built, so the
        // caller never holds the cached object itself.
        val imAuthInfoWithCache =
            imAuthCache.getImAuthInfoWithCache(CommonUtil.application,
                SdkInfoProvider.getSessionId(),
                SdkInfoProvider.getGameUid())
        // uid, token and the line that saveAuth stores are copied into the result.
        return if (imAuthInfoWithCache == null) {
            null
        } else ImAuthResult().apply {
            uid = imAuthInfoWithCache.uid
            token = imAuthInfoWithCache.token
            line = imAuthInfoWithCache.line
        }
    }

    fun saveAuth(authResult: ImAuthResult) {
        // A fresh ImAuthCache is created on each call, as in the other two methods, so this class
        // keeps no cache state.
        val imAuthCache = ImAuthCache()
        imAuthCache.putString(CommonUtil.application,
            SdkInfoProvider.getSessionId(),
            SdkInfoProvider.getGameUid(),
            authResult.uid,
            authResult.token, authResult.line)
    }

    fun clearAuthCache() {
        val imAuthCache = ImAuthCache()
        // Passes the same session id and game uid that getAuthCache and saveAuth use.
        imAuthCache.clean(CommonUtil.application,
            SdkInfoProvider.getSessionId(), SdkInfoProvider.getGameUid())
    }
}
