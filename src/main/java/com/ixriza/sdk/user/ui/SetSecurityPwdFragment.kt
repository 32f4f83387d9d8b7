/*
 * securityPwdConfirm ties both fields to the confirm button and sends the two entries to
 * setSecurityPwd. securityPwdProgress then shows the request and closes the screen when it
 * succeeds.
 */
package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailPasswordView

/**
 * Turns the security password on: the new password twice. It closes once the server has it, and
 * the account settings' switch shows on (SecurityPwdSwitchStatusChangedEvent).
 */
class SetSecurityPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_set_security_pwd_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_set_security_pwd_title))
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llPwd)
        val again = requireView().findViewById<EmailPasswordView>(R.id.llRePwd)
        pwd.setTextHint(getStringById(R.string.sdk_security_pwd_inputbox))
        again.setTextHint(getStringById(R.string.sdk_security_pwd_again_inputbox))
        // This screen does not compare the two entries itself; both are sent to setSecurityPwd as
        // typed.
        securityPwdConfirm(pwd, again) {
            securityViewModel.setSecurityPwd(requireActivity(), pwd.getPassword(), again.getPassword())
        }
        securityPwdProgress()
    }
}
