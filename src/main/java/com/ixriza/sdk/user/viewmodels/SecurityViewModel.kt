package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * SecurityPwdManager's requests as LiveData for the security password screens.
 * verifyCodeSendLiveData: 2 sent, 5 sent too often.
 */
class SecurityViewModel : ViewModel() {
    internal val securityPwdSwitchChangeLiveData by lazy { NoStickyLiveData<SecurityPwdSwitchChangedResult>() }
    internal val securityClosePwdByPassportLiveData by lazy { NoStickyLiveData<SecurityClosePasswordByEmailResult>() }
    internal val verifyCodeSendLiveData by lazy { NoStickyLiveData<Int>() }
    internal val securityPwdResetLiveData by lazy { NoStickyLiveData<SecurityResetPasswordResult>() }

    fun getSafePassVc(activity: Activity, type: String, scene: String) {
        SecurityPwdManager.getInstance().getSafePassVc(activity, type, scene, object : UserApiActionCallback() {
            override fun onSuccess() {
                verifyCodeSendLiveData.value = 2
            }

            override fun onSendTooOften() {
                verifyCodeSendLiveData.value = 5
            }
        })
    }

    fun closeBySafePassVc(activity: Activity, type: String, code: String?) {
        SecurityPwdManager.getInstance().closeBySafePassVc(activity, type, code, object : UserApiActionCallback() {
            override fun onStart() {
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isStart = true)
            }

            override fun onSuccess() {
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isSuccess = true)
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onComplete() {
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isCompleted = true)
            }
        })
    }

    fun resetSecurityPwd(activity: Activity, type: String, password: String?, verifyCode: String?) {
        SecurityPwdManager.getInstance().resetSecurityPwd(activity, type, password, verifyCode, object : UserApiActionCallback() {
            override fun onStart() {
                securityPwdResetLiveData.value = SecurityResetPasswordResult(isStart = true)
            }

            override fun onSuccess() {
                securityPwdResetLiveData.value = SecurityResetPasswordResult(isSuccess = true)
            }

            override fun onComplete() {
                securityPwdResetLiveData.value = SecurityResetPasswordResult(isCompleted = true)
            }
        })
    }
}
