package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.user.base.model.AccountInfo

/**
 * Base for third-party account platforms. Each subclass implements login, register and bind and
 * reports through UserApiActionCallback.
 */
abstract class AbsThirdPartyUserInstance : AbstractUserInstance() {

    abstract fun login(activity: Activity, userApiActionCallback: UserApiActionCallback)

    abstract fun register(activity: Activity, userApiActionCallback: UserApiActionCallback)

    abstract fun bind(
        activity: Activity,
        userId: String = "",
        showFailedToast: Boolean,
        userApiActionCallback: UserApiActionCallback
    )

    /** Remembers the account's session for the next login and puts it in the login dialog's list. */
    protected fun saveSessionAndUserHistory(accountInfo: AccountInfo?) {
        PassportManager.getInstance().saveAutoLoginSession(accountInfo)
        UserLoginCacheManager.updateUserOrAdd(accountInfo)
    }
}
