/*
 * Three password fields feed one confirm button, which sends all three values to
 * modifyEmailPassword. The result comes back through emailModifyPasswordLiveData, which drives the
 * button's spinner and closes the screen on success.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showResetFromModifyPassword
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Changes the login password: the current one, the new one twice. "Forgot" goes to resetting it
 * by the account's email or mobile number, or to customer service when it has neither. It closes
 * once changed.
 */
class ModifyEmailPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_email_modify_pwd_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_modify_pwd_title))
        val old = requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)
        val new = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)
        val again = requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)
        old.setTextHint(getStringById(R.string.sdk_old_password_inputbox))
        new.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        again.setTextHint(getStringById(R.string.sdk_renew_password_inputbox))
        val confirm = requireView().findViewById<SendButton>(R.id.btnConfirm)
        // The button starts disabled; the related edit texts added below decide when it turns on.
        confirm.isEnabled = false
        for (field in listOf(old, new, again)) {
            confirm.addRelatedEditText(field.getEditText())
        }
        confirm.setOnClickListener {
            closeInput()
            emailViewModel.modifyEmailPassword(requireActivity(), old.getPassword(), new.getPassword(), again.getPassword())
        }
        requireView().findViewById<View>(R.id.tvForget).setOnClickListener {
            // With no accountInfo the tap does nothing.
            accountInfo?.let { showResetFromModifyPassword(it) }
        }
        emailViewModel.emailModifyPasswordLiveData.observe(this, Observer {
            // The button is looked up through the nullable view because the observer follows the
            // fragment's lifecycle, not its view's, and may fire when no view exists.
            val button = view?.findViewById<SendButton>(R.id.btnConfirm)
            // Only the first true flag acts. An event marked start or complete never closes the
            // screen; closing needs both to be false and success true.
            when {
                it.start -> button?.start()
                it.complete -> button?.stop()
                it.success -> finish()
            }
        })
    }
}
