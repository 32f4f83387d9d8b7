/*
 * Lets the logged-in user turn off the security password by confirming a code sent to their email.
 * setup wires the views, observes three LiveData streams on securityViewModel and requests a code
 * immediately; the confirm button submits the typed code through closeBySafePassVc. Code-request
 * results drive the code view's countdown, close-request progress drives the confirm button's
 * start and stop state, and a successful switch change finishes the fragment.
 */
package com.ixriza.sdk.user.ui

import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.forceLTRInRTLLanguage
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

internal class CloseSecurityPwdByEmailFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_by_email_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        // Back returns to the previous back-stack fragment and then finishes this one.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack(this)
            finish(this)
        }
        // Confirm starts disabled and is linked to the code view's edit text through
        // addRelatedEditText.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeSecurityPwd()
        }
        // With no logged-in account or no email, an empty string is used, so the hint and tvEmail
        // show no address.
        val email = AccountManager.getInstance().getLoginedAccount()?.email ?: ""
        // The email is passed through forceLTRInRTLLanguage before it is put into the localized
        // hint text.
        val hint = StringUtil.documentReplace(getStringById(R.string.sdk_close_security_pwd_by_email_hint), forceLTRInRTLLanguage(email))
        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwdHint)?.text = hint
        requireView().findViewById<TextView>(R.id.tvEmail)?.text = email
        // Each start() call runs a 60-second countdown.
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.countDownSec = 60
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            sendVerifyCode()
        }
        securityViewModel.securityClosePwdByPassportLiveData.observe(this, {
            onCloseSecurityPwd(it)
        })
        securityViewModel.verifyCodeSendLiveData.observe(this, {
            onSendVerifyCodeResult(it)
        })
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, {
            if (it.isSuccess) {
                finish(this)
            }
        })
        // A code is requested as soon as the screen is set up, before any tap.
        sendVerifyCode()
    }

    // 2: code sent, shows a toast and starts the countdown; 5: only starts the countdown
    private fun onSendVerifyCodeResult(result: Int) {

        // Any other result leaves the countdown idle.
        when(result) {
            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
            2 -> {
                ToastUtil.showToastLong(requireActivity(), getStringById(R.string.sdk_verification_code_has_been_sent_message))
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()

            }
        }
    }

    private fun sendVerifyCode() {
        closeInput(this)
        // Requests a code over the "email" channel for the "safepass_close" purpose.
        securityViewModel.getSafePassVc(requireActivity(), "email", "safepass_close")
    }

    private fun closeSecurityPwd() {
        closeInput(this)
        // If the code view is missing, code is null and is passed on unchanged.
        val code = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        securityViewModel.closeBySafePassVc(requireActivity(), "email", code)
    }

    private fun onCloseSecurityPwd(result: SecurityClosePasswordByEmailResult) {
        // isStart is checked first, so if both flags are set, only start() runs.
        if (result.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (result.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        }
    }

}
