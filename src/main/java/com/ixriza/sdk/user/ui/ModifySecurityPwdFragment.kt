/*
 * securityPwdConfirm ties the three fields to the confirm button and sends them to
 * modifySecurityPwd. securityPwdProgress then shows the request on the button and, by its default,
 * closes the screen when it succeeds.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showResetSecurityPassword
import com.ixriza.sdk.user.base.widget.EmailPasswordView

/**
 * Changes the security password: the current one, the new one twice; a wrong current one is
 * refused. "Forgot" resets it by the account's email or mobile number. It closes once changed.
 */
class ModifySecurityPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_modify_security_pwd_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_modify_security_pwd_title))
        val old = requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)
        val new = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)
        val again = requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)
        old.setTextHint(getStringById(R.string.sdk_old_security_pwd_inputbox))
        new.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        again.setTextHint(getStringById(R.string.sdk_renew_security_pwd_inputbox))
        // The old, new and repeated values are sent in that order.
        securityPwdConfirm(old, new, again) {
            securityViewModel.modifySecurityPwd(requireActivity(), old.getPassword(), new.getPassword(), again.getPassword())
        }
        requireView().findViewById<View>(R.id.tvForget).setOnClickListener {
            // Nothing happens while accountInfo is null.
            accountInfo?.let { showResetSecurityPassword(it) }
        }
        securityPwdProgress()
    }
}
