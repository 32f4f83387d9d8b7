/*
 * Re-reads the logged-in account through the session check and posts a SyncUserInfoResult that
 * carries the caller's flag and whether it worked, so the observer can match each answer to its
 * request.
 */
package com.ixriza.sdk.user.viewmodels

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.SyncUserInfoResult
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class ThirdPartyViewModel : BaseUCViewModel() {
    internal val syncUserInfoResultLiveData: NoStickyLiveData<SyncUserInfoResult> by lazy {
        NoStickyLiveData<SyncUserInfoResult>()
    }

    /** Reads the logged-in account from the server again (its session check answers with it). */
    internal fun getUserInfo(userId: String?, flag: String) {
        val account = AccountManager.getInstance().loginedAccount
        // A missing login or a different user id fails at once, without a request.
        if (account == null || account.userId != userId) {
            syncUserInfoResultLiveData.value = SyncUserInfoResult(flag, false)
            return
        }
        // The request uses the game activity from IxriZaCore rather than a screen's, and the
        // stored name, user id and session id of the account.
        LoginManager.getInstance().verifySessionId(IxriZaCore.getGameActivity(), account.name, account.userId,
            account.sessionId, false, false, object : UserApiActionCallback() {
                override fun onSuccess() {
                    syncUserInfoResultLiveData.value = SyncUserInfoResult(flag, true)
                }

                override fun onFailed() {
                    syncUserInfoResultLiveData.value = SyncUserInfoResult(flag, false)
                }
            })
    }
}
