/*
 * Resets the security password of the current account using an email verification code. setup
 * locks the email field to the stored account name, links the confirm button to the new-password
 * and code fields, and subscribes to two LiveData streams from securityViewModel. Requesting a
 * code and submitting the reset both go through securityViewModel. The observers react to the
 * results: they start the code countdown, switch the button's loading state, and on success
 * trigger the back action. A code is requested automatically when an email is known.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetSecurityPwdByEmailFragment : BaseEmailFragment() {

    /**
     * Uses accountInfo when it is non-null and otherwise the account held by AccountManager. Being
     * lazy, it is read once on first access, so later changes to either source are not picked up.
     */
    private val userInfo by lazy { accountInfo ?: AccountManager.getInstance().accountFromSp }

    private var fragmentSource: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_security_pwd_reset_by_email_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_reset_security_password_title))

        // Returns to the previous back-stack entry and then finishes. onResetPasswordResult reuses
        // this same path through performClick after a successful reset.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        if (isLandscape()) {
            hideTitle()
        }

        fragmentSource = arguments?.getString("key_fragment_source")

        if (isRtl()) {
            requireView().findViewById<TextView>(R.id.tvHint)?.gravity = Gravity.RIGHT
        }

        // Falls back to an empty string when there is no account or name. In that case the
        // automatic code request at the end of setup is skipped.
        val email = userInfo?.name ?: ""

        requireView().findViewById<EmailInputView>(R.id.llEmail)?.apply {
            setCanEditable(false)
            toggleExpand(false)
            getEditText()?.hint = getStringById(R.string.sdk_uc_email_inputbox)
            setEmail(email)
        }
        EditTextUtil.setAutoFill(requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEditText(), View.IMPORTANT_FOR_AUTOFILL_NO)

        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)

        // The button starts disabled. The two edit texts registered below are the only fields
        // linked to it.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            modify()
        }

        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            sendEmailVerifyCode()
        }

        securityViewModel.verifyCodeSendLiveData.observe(this, Observer { code ->
            onSendVerifyCodeResult(code)
        })

        securityViewModel.securityPwdResetLiveData.observe(this, Observer { result ->
            onResetPasswordResult(result)
        })

        if (!TextUtils.isEmpty(email)) {
            sendEmailVerifyCode()
        }
    }

    private fun onSendVerifyCodeResult(code: Int) {
        // Codes 2 and 5 both start the countdown, but only 2 also shows the toast and moves focus
        // to the new-password field. Any other code is ignored.
        when (code) {
            // verification code has been sent
            2 -> {
                ToastUtil.showToastLong(
                    requireActivity(),
                    getStringById(R.string.sdk_verification_code_has_been_sent_message)
                )
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
                EditTextUtil.requestFocusNotEmpty( requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }

            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    private fun sendEmailVerifyCode() {
        closeInput()
        // The channel and scene strings are passed to the view model unchanged. The keyboard is
        // closed first.
        securityViewModel.getSafePassVc(requireActivity(), "email", "safepass_reset")
    }

    private fun modify() {
        closeInput()
        val passwordNew = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyCode =
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        // Either value may be null if its view is not found, and it is forwarded as is.
        securityViewModel.resetSecurityPwd(requireActivity(), "email", passwordNew, verifyCode)
    }

    private fun onResetPasswordResult(resetPasswordResult: SecurityResetPasswordResult) {
        // Only the first true flag in the order isStart, isCompleted, isSuccess is acted on. For
        // example, a result with both isCompleted and isSuccess set only stops the button and does
        // not navigate back.
        if (resetPasswordResult.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (resetPasswordResult.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (resetPasswordResult.isSuccess) {
            requireView().findViewById<ImageView>(R.id.ivBack)?.performClick()
        }
    }
}
