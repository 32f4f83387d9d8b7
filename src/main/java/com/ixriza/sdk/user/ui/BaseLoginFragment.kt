/*
 * setup subscribes one progress observer to both the email and the mobile view models. It also
 * subscribes one autofill observer that shows or cancels the save-autofill dialog, then calls the
 * disable hook. onDestroyView calls the matching reset hook before the base teardown. Both hooks
 * do nothing here, so subclasses supply the autofill handling.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog

/**
 * A screen that logs in: the email and mobile logins' progress (1 started, 2 done, 3 finished,
 * 4 failed) reaches loginOperationResult, a third party logs in through its registered instance,
 * and remembered sessions are found by account (the name, or the user id of a mobile account).
 */
abstract class BaseLoginFragment : BaseUCFragment() {
    var activityImportantForAutofill: Int? = null

    override fun setup() {
        val progress = Observer<Int> { loginOperationResult(it) }
        emailViewModel.loginResultLiveData.observe(this, progress)
        mobileViewModel.loginResultLiveData.observe(this, progress)
        val autofill = Observer<com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle> {
            if (it.isCommit) showSaveAutofillDialog() else cancelSaveAutofillDialog()
        }
        emailViewModel.saveAutofillDialogToggleLiveData.observe(this, autofill)
        mobileViewModel.saveAutofillDialogToggleLiveData.observe(this, autofill)
        disableActivityImportantForAutofill()
    }

    override fun onDestroyView() {
        resetActivityImportantForAutofill()
        super.onDestroyView()
    }

    protected open fun disableActivityImportantForAutofill() {
    }

    protected open fun resetActivityImportantForAutofill() {
    }

    open fun loginOperationResult(result: Int) {
    }

    fun loginWithThird(platform: String) {
        val instance = UserInstanceManager.getInstance().getUserInstance(platform)
        // An unknown platform, or one not registered as a third-party instance, shows an
        // unavailable toast instead of logging in.
        if (instance !is AbsThirdPartyUserInstance) {
            ToastUtil.showToastShort(context, R.string.sdk_uc_login_unavailable)
            return
        }
        instance.login(requireActivity(), object : UserApiActionCallback() {
            // This path reports only 1 on start and 3 on completion; it sends neither 2 nor 4.
            override fun onStart() = loginOperationResult(1)
            override fun onComplete() = loginOperationResult(3)
        })
    }

    /**
     * With no mobile (null or empty encryptMobile) the key is the name, otherwise the user id. For
     * example, encryptMobile "" and name "a" give "a", and a null user gives null.
     */
    private fun sessionKey(user: UserListInfo?): String? =
        if (user?.encryptMobile.isNullOrEmpty()) user?.name else user?.userid

    /**
     * Sessions of mobile accounts also go through the email view model, keyed by user id.
     */
    fun getAutoLoginSession(user: UserListInfo): String? = emailViewModel.getEmailAutoLoginSession(sessionKey(user))

    fun removeAutoLoginSession(user: UserListInfo?) {
        emailViewModel.removeEmailAutoLoginSession(sessionKey(user))
    }
}
