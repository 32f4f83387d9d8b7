/*
 * Inflates its layout into the vsStepTwo stub and wires it up. The code field starts its countdown
 * at once, since step one already requested a code, and its resend action calls
 * sendVerifyCodeForReg again. Register sends the email, password and code to registerWithEmail.
 * The send and operation results come back through the shared emailViewModel.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * The second step of email registration: the code from the mail and a password; the code can be
 * sent again once the countdown has ended.
 */
class RegisterEmailStepTwoFragment : BaseRegisterFragment() {
    /**
     * A missing argument gives an empty address, which is shown and sent as it is.
     */
    private val email: String by lazy { arguments?.getString("email") ?: "" }

    override fun inflateStub() {
        // layoutResource must be set before inflate, which replaces the stub with that layout.
        vsStepTwo?.layoutResource = R.layout.uc_register_email_step_two_view
        vsStepTwo?.inflate()
        val view = requireView()
        view.findViewById<TextView>(R.id.tvEmail).text = email
        val code = view.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)
        val pwd = view.findViewById<EmailPasswordView>(R.id.llPwd)
        val btnReg = view.findViewById<SendButton>(R.id.btnReg)
        pwd.setDefaultVisible(false)
        code.setSendVerifyAction { emailViewModel.sendVerifyCodeForReg(requireActivity(), email) }
        code.start()
        btnReg.addRelatedEditText(code.getEditText())
        btnReg.addRelatedEditText(pwd.getEditText())
        btnReg.setOnClickListener {
            closeInput()
            emailViewModel.registerWithEmail(requireActivity(), email, pwd.getPassword(), code.getVerifyCode())
        }
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer {
            if (it == 2) ToastUtil.showToastShort(context, R.string.sdk_verification_code_has_been_sent_message)
            // 2 shows the sent toast and restarts the countdown; 5 restarts it without a toast;
            // any other value leaves it alone.
            if (it == 2 || it == 5) code.start()
        })
        emailViewModel.emailOperationResultLiveData.observe(this, Observer {
            if (it == 1) btnReg.start() else btnReg.stop()
        })
    }
}
