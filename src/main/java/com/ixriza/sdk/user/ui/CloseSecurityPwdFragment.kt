/*
 * Three routes end in the same switch event. The password confirm calls closeSecurityPwd through
 * securityPwdConfirm, and the email and mobile rows each open their own code screen over this one.
 * securityPwdProgress only drives the confirm button's spinner. Closing is left to the
 * securityPwdSwitchChangeLiveData observer, so the screen goes away whichever route turned the
 * switch off.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showFAQForCloseSecurityPwd
import com.ixriza.sdk.user.base.widget.EmailPasswordView

/**
 * Turns the security password off: with the password here, or with a code mailed to the account's
 * verified email or texted to its mobile number (the rows shown for what the account has). The
 * help button opens customer service. It closes once the switch is off.
 */
class CloseSecurityPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_close_security_pwd_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        showRightButton()
        requireView().findViewById<ImageView>(R.id.ivRight).setOnClickListener { showFAQForCloseSecurityPwd() }
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llPwd)
        pwd.setTextHint(getStringById(R.string.sdk_security_pwd_inputbox))
        securityPwdConfirm(pwd) {
            securityViewModel.closeSecurityPwd(requireActivity(), pwd.getPassword())
        }
        val byEmail = requireView().findViewById<View>(R.id.rlCloseByEmail)
        // A row shows only when its login type is integrated and the account holds that contact.
        // With no accountInfo the safe call yields null, isNullOrEmpty is true and the row is
        // hidden. For example, email integrated but an empty account email gives GONE.
        byEmail.visibility = if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo?.email.isNullOrEmpty()) View.VISIBLE else View.GONE
        byEmail.setOnClickListener { RouteUtil.open(requireActivity(), RouteUtil.SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT) }
        val byMobile = requireView().findViewById<View>(R.id.rlCloseByMobile)
        byMobile.visibility = if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo?.mobile.isNullOrEmpty()) View.VISIBLE else View.GONE
        byMobile.setOnClickListener { RouteUtil.open(requireActivity(), RouteUtil.SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT) }
        // closed here or on the code screen over this one
        securityPwdProgress(closeOnSuccess = false)
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer {
            // Only a successful change finishes the screen; a failed one leaves it open for
            // another try.
            if (it.isSuccess) {
                finish()
            }
        })
    }
}
