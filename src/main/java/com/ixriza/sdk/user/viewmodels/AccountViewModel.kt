/*
 * Exposes AccountManager's logged-in account to screens; the getter asks the manager on every
 * read, so nothing is cached in the view model.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo

class AccountViewModel : ViewModel() {
    /** The logged-in account as it is now. */
    val accountInfo: AccountInfo?
        get() = AccountManager.getInstance().loginedAccount
}
