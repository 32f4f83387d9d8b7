/*
 * Wraps SecurityPwdManager's security-password requests for the screens. Each public method starts
 * one request with a UserApiActionCallback, and the callback posts start, success and completion
 * as results on the NoStickyLiveData fields the screens observe. Set, verify, modify and close
 * first check the typed passwords locally; on a refusal they show a toast, report the refusal code
 * and send no request. Their callbacks come from operation, which posts to
 * securityPwdOperationLiveData before any method-specific step runs. A server success is reported
 * with result 0, and set and close also post to securityPwdSwitchChangeLiveData so observers of
 * the on/off state learn of it.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * SecurityPwdManager's requests as LiveData for the security password screens.
 * verifyCodeSendLiveData: 2 sent, 5 sent too often.
 * The security code reports (UserEventReportManager) give the result 0 when the server took the
 * request, 1 or 2 when the screen refused the input (out of range, not the same twice).
 */
class SecurityViewModel : ViewModel() {
    /**
     * Posts true whenever setSecurityPwd, closeSecurityPwd or closeBySafePassVc succeeds;
     * modifySecurityPwd never posts to it.
     */
    internal val securityPwdSwitchChangeLiveData by lazy { NoStickyLiveData<SecurityPwdSwitchChangedResult>() }
    /**
     * Start, success and completion of closeBySafePassVc, each as a separate result object with
     * one flag set.
     */
    internal val securityClosePwdByPassportLiveData by lazy { NoStickyLiveData<SecurityClosePasswordByEmailResult>() }
    /**
     * Only getSafePassVc writes it.
     */
    internal val verifyCodeSendLiveData by lazy { NoStickyLiveData<Int>() }
    /**
     * Start, success and completion of resetSecurityPwd only; set, verify, modify and close report
     * through securityPwdOperationLiveData instead.
     */
    internal val securityPwdResetLiveData by lazy { NoStickyLiveData<SecurityResetPasswordResult>() }
    /** Set, verify, modify and close by the password: started, completed, succeeded. */
    internal val securityPwdOperationLiveData by lazy { NoStickyLiveData<SecurityResetPasswordResult>() }
    /** A passed check, for the screen that asked for it (BaseUCFragment.onVerifySecurityPwdSuccess). */
    val securityVerifyPwdLiveData by lazy { NoStickyLiveData<SecurityVerifyPasswordResult>() }

    /**
     * A getter, so each use asks UserEventReportManager for its instance at call time; a method
     * reference such as report::logSecurityCodeSetByClient binds to the instance fetched when it
     * is made.
     */
    private val report get() = UserEventReportManager.getInstance()

    /**
     * Only success (2) and sending too often (5) reach the screen; any other outcome of the
     * request posts nothing here.
     */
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
                // Only the email type is reported; other types still post both results below.
                if (type == "email") {
                    report.logSecurityCodeCloseByMailByClient(0)
                }
                securityClosePwdByPassportLiveData.value = SecurityClosePasswordByEmailResult(isSuccess = true)
                // A close by code also posts the switch change, as closeSecurityPwd does.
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

    /** Turns the security password on with the password typed twice. */
    fun setSecurityPwd(activity: Activity, password: String?, rePassword: String?) {
        // A refused pair is reported through logSecurityCodeSetByClient and stops here, so no
        // request is sent.
        if (checkPassword(activity, password, rePassword, report::logSecurityCodeSetByClient)) {
            // operation posts start, success and completion to securityPwdOperationLiveData; this
            // block runs right after the success post.
            SecurityPwdManager.getInstance().setSecurityPwd(activity, password, operation {
                report.logSecurityCodeSetByClient(0)
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            })
        }
    }

    /** Checks the security password; a pass keeps its token and goes to the screen named by fragmentSource. */
    fun verifySecurityPwd(activity: Activity, password: String?, fragmentSource: String?) {
        // The single password is passed twice, so only the length rule can refuse it; the match
        // test always passes for the same string.
        if (checkPassword(activity, password, password, report::logSecurityCodeVerifyByClient)) {
            SecurityPwdManager.getInstance().verifySecurityPwd(activity, password, operation {
                report.logSecurityCodeVerifyByClient(0)
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(fragmentSource, true)
            })
        }
    }

    fun modifySecurityPwd(activity: Activity, oldPassword: String?, password: String?, rePassword: String?) {
        // One report function serves both checks, so a refusal of either the old or the new
        // password is logged under the modify event.
        val log = report::logSecurityCodeModifyByClient
        // && short-circuits: a bad old password is refused and reported once, and the new pair is
        // not checked, e.g. an old password of "12345" (5 characters) gives
        // RESULT_PASSWORD_OUT_OF_RANGE and a single toast.
        if (checkPassword(activity, oldPassword, oldPassword, log) && checkPassword(activity, password, rePassword, log)) {
            SecurityPwdManager.getInstance().modifySecurityPwd(activity, oldPassword, password, operation {
                report.logSecurityCodeModifyByClient(0)
            })
        }
    }

    /** Turns the security password off with the password itself. */
    fun closeSecurityPwd(activity: Activity, password: String?) {
        if (checkPassword(activity, password, password, report::logSecurityCodeCloseByClient)) {
            SecurityPwdManager.getInstance().closeSecurityPwd(activity, password, operation {
                report.logSecurityCodeCloseByClient(0)
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            })
        }
    }

    /** 6 to 20 characters, the same both times; a refusal is shown and reported with its result. */
    private fun checkPassword(activity: Activity, password: String?, rePassword: String?, log: (Int) -> Unit): Boolean {
        // The when yields a refusal code, and its else returns true from the whole function, so
        // only refusals reach the toast and log below; e.g. "1234567" against "1234568" passes the
        // range (7 characters) and gives RESULT_PASSWORD_NOT_MATCH.
        val result = when {
            // Null counts as out of range; lengths 6 and 20 are allowed, 5 and 21 are not.
            password == null || password.length !in 6..20 -> UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE
            password != rePassword -> UserEventReportManager.RESULT_PASSWORD_NOT_MATCH
            else -> return true
        }
        // Every code other than not-match, which here can only be out of range, shows the rule
        // text.
        ToastUtil.showToastShort(activity, if (result == UserEventReportManager.RESULT_PASSWORD_NOT_MATCH)
            R.string.sdk_security_pwd_not_same else R.string.sdk_security_pwd_rule)
        // The caller's report method receives the refusal code, so each operation logs under its
        // own event.
        log(result)
        return false
    }

    /** The screen hears of the success before the others do, so it closes before they open the next one. */
    private fun operation(done: () -> Unit) = object : UserApiActionCallback() {
        // onStart and onComplete are the same for all four operations, so an observer of
        // securityPwdOperationLiveData cannot tell them apart; only the done block differs.
        override fun onStart() {
            securityPwdOperationLiveData.value = SecurityResetPasswordResult(isStart = true)
        }

        override fun onSuccess() {
            securityPwdOperationLiveData.value = SecurityResetPasswordResult(isSuccess = true)
            done()
        }

        override fun onComplete() {
            securityPwdOperationLiveData.value = SecurityResetPasswordResult(isCompleted = true)
        }
    }
}
