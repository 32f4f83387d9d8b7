/*
 * Base for user-center view models: holds lazily created NoStickyLiveData streams for login,
 * password reset, email/mobile page and save-autofill toggle events, a shared API callback, and a
 * lookup of the logged-in account.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.NoStickyLiveData

abstract class BaseUCViewModel : ViewModel() {
    internal val loginResultLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }

    internal val resetPasswordLiveData: NoStickyLiveData<PassportResetPasswordResult> by lazy {
        NoStickyLiveData<PassportResetPasswordResult>()
    }

    internal val emailMobilePageChangeLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }

    internal val saveAutofillDialogToggleLiveData: NoStickyLiveData<SaveAutofillDialogToggle> by lazy {
        NoStickyLiveData<SaveAutofillDialogToggle>()
    }

    /**
     * Subclasses pass this callback to API calls. On success it runs the base handling first, then
     * sets the save-autofill toggle to false.
     */
    protected val userApiCallback = object : UserApiActionCallback() {
        override fun onSuccess() {
            super.onSuccess()
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
        }
    }

    /**
     * Returns whatever AccountManager holds as the logged-in account, which may be null.
     */
    fun getAccountInfo(): AccountInfo? {
        return AccountManager.getInstance().getLoginedAccount()
    }
}
