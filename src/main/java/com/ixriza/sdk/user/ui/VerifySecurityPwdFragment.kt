/*
 * The source screen's key is passed to verifySecurityPwd along with the entered password. The
 * shared securityPwdProgress shows the request on the confirm button and, by default, closes the
 * screen when it succeeds.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showResetSecurityPassword
import com.ixriza.sdk.user.base.widget.EmailPasswordView

/**
 * Asks for the security password before a sensitive action of the screen named by the argument
 * "key_fragment_source". A pass keeps the server's token (sent with binds and the email
 * verification), closes this screen and tells the screens of the activity
 * (onVerifySecurityPwdSuccess), so the one that asked goes on; a wrong password is refused and
 * the screen stays. "Forgot" resets it by the account's email or mobile number.
 */
class VerifySecurityPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_verify_security_pwd_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_verify_security_pwd_title))
        // Null when the argument is missing; it is passed on as it is.
        val source = arguments?.getString("key_fragment_source")
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llPwd)
        pwd.setTextHint(getStringById(R.string.sdk_security_pwd_inputbox))
        securityPwdConfirm(pwd) {
            securityViewModel.verifySecurityPwd(requireActivity(), pwd.getPassword(), source)
        }
        requireView().findViewById<View>(R.id.tvForget).setOnClickListener {
            // Nothing happens while accountInfo is null.
            accountInfo?.let { showResetSecurityPassword(it) }
        }
        securityPwdProgress()
    }
}
