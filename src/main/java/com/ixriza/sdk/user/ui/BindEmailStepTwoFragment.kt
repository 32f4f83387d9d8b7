/*
 * Runs the second step of binding an email: it reads the email and three flags that the first step
 * put into its arguments. It then shows or hides the password field, the verification-code field
 * and the old-password hint. Bind calls bindWithEmail, or bindWithEmailNotVerifyPwd when no
 * password is needed. When verification is needed, a code is requested right away, and the resend
 * action asks again. The overridden result hooks start the code countdown and switch Bind between
 * its busy and idle states. The base class supplies emailViewModel and setTitle, and inflates the
 * layout from layoutId.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class BindEmailStepTwoFragment : BaseEmailFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_two_view
    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        // Back first shows the previous page from the back stack, then closes this one.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // These defaults apply when the arguments are missing. need_input_password defaults to
        // true, just as openBindStepTwo's needPassword does.
        val email = arguments?.getString("email") ?: ""
        val needVerify = arguments?.getBoolean("need_verify", false) ?: false
        val needPassword = arguments?.getBoolean("need_input_password", true) ?: true
        val useOldRegexPwd = arguments?.getBoolean("use_old_regex_password", false) ?: false
        requireView().findViewById<TextView>(R.id.tvEmail)?.text = email
        requireView().findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(true)
        requireView().findViewById<TextView>(R.id.tvBindPwdHint)?.visibility = if (useOldRegexPwd) View.VISIBLE else View.GONE
        requireView().findViewById<SendButton>(R.id.btnBind)?.setOnClickListener {
            closeInput()
            if (needPassword) {
                // A missing password or code view gives an empty string. useOldRegexPwd tells the
                // ViewModel which password rule applies.
                emailViewModel.bindWithEmail(requireActivity(), email, requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword() ?: "", requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()?:"", useOldRegexPwd)
            } else {
                // No password is sent; only the email and the code are used.
                emailViewModel.bindWithEmailNotVerifyPwd(requireActivity(), email, "", requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()?:"")
            }
        }
        // The password edit text is linked to Bind only when it is shown; otherwise it is hidden
        // and not linked.
        if (needPassword) {
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText())
        } else {
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.visibility = View.GONE
        }
        if (needVerify) {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.VISIBLE
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
                emailViewModel.sendVerifyCodeForBind(requireActivity(), email)
            }
            // The first code is requested as soon as setup runs, without waiting for a tap.
            emailViewModel.sendVerifyCodeForBind(requireActivity(), email)
        } else {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.GONE
        }
    }

    /**
     * 2 shows a toast and starts the code view; 5 starts it silently; other values change nothing.
     */
    override fun onVerifyCodeSent(result: Int) {
        when (result) {
            2 -> {
                ToastUtil.showToastShort(context, R.string.sdk_verification_code_has_been_sent_message)
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    /**
     * 1 puts Bind into its busy state; any other value stops it.
     */
    override fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnBind)?.start()
            }

            else -> {
                requireView().findViewById<SendButton>(R.id.btnBind)?.stop()
            }
        }
    }
}
