/*
 * setup fills the hint with the account's number, configures the code field and its send action,
 * and ties the confirm button to the code field. It subscribes to the security view model and only
 * then requests the first code, so the answer finds the observers. Confirm sends the typed code to
 * closeBySafePassVc. The start and completion of that request toggle the button's busy state, and
 * a successful switch change finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.forceLTRInRTLLanguage
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Turns the security password off with a code texted to the account's mobile number, asked for as
 * the screen opens (and again by the send button). It closes once the switch is off.
 */
class CloseSecurityPwdByMobileFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_close_security_pwd_by_mobile_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        // Null parts are dropped before joining; for example, area code "44" and mobile "700" give
        // "44 700", and a missing area code gives just "700".
        val mobile = listOfNotNull(accountInfo?.areaCode, accountInfo?.mobile).joinToString(" ").trim()
        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwdHint).text =
            StringUtil.documentReplace(getStringById(R.string.sdk_close_security_pwd_by_mobile_hint), mobile.forceLTRInRTLLanguage())
        val code = requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
        code.getEditText()?.hint = getStringById(R.string.sdk_uc_mobileCode_inputbox)
        code.setSendText(getStringById(R.string.sdk_send_button))
        code.setSendVerifyAction { sendVerifyCode() }
        val confirm = requireView().findViewById<SendButton>(R.id.btnConfirm)
        confirm.isEnabled = false
        // addRelatedEditText recomputes the enabled state at once, from the code field's current
        // text.
        confirm.addRelatedEditText(code.getEditText())
        confirm.setOnClickListener {
            closeInput()
            securityViewModel.closeBySafePassVc(requireActivity(), "mobile", code.getVerifyCode())
        }
        // Only 2 shows the sent toast, but the code view's start runs on every answer.
        securityViewModel.verifyCodeSendLiveData.observe(this) {
            if (it == 2) {
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
            }
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
        }
        securityViewModel.securityClosePwdByPassportLiveData.observe(this) { onClose(it) }
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this) {
            if (it.isSuccess) {
                finish()
            }
        }
        sendVerifyCode()
    }

    private fun sendVerifyCode() {
        closeInput()
        securityViewModel.getSafePassVc(requireActivity(), "mobile", "safepass_close")
    }

    private fun onClose(result: SecurityClosePasswordByEmailResult) {
        val button = view?.findViewById<SendButton>(R.id.btnConfirm)
        // A result that is neither start nor completed leaves the button as it is.
        if (result.isStart) {
            button?.start()
        } else if (result.isCompleted) {
            button?.stop()
        }
    }
}
