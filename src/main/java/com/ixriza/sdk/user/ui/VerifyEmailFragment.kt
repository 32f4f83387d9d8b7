/*
 * The Send button asks verifyEmail for the address taken from the arguments. The numeric results
 * reach onEmailOperationResult: 1 starts the spinner; 2 stops it, shows the sent toast with the
 * address, sets emailVerifyLiveData and finishes; anything else just stops the spinner.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Verifies the account's email (argument "email"): the server mails it a link. Once the mail is
 * sent the account settings hear of it (emailVerifyLiveData) and this screen closes.
 */
class VerifyEmailFragment : BaseEmailFragment() {
    /**
     * A missing argument gives an empty address.
     */
    private val email by lazy { arguments?.getString("email").orEmpty() }

    override fun layoutId(): Int = R.layout.uc_verify_email_fragment

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_uc_verify_email_title))
        requireView().findViewById<TextView>(R.id.tvEmail).text = email
        requireView().findViewById<SendButton>(R.id.btnSend).setOnClickListener {
            emailViewModel.verifyEmail(requireActivity(), email)
        }
    }

    override fun onEmailOperationResult(result: Int) {
        val button = view?.findViewById<SendButton>(R.id.btnSend)
        when (result) {
            1 -> button?.start()
            2 -> {
                button?.stop()
                ToastUtil.showToastLong(context, StringUtil.documentReplace(getStringById(R.string.sdk_uc_verify_email_sent), email))
                // Set with value, before finish, so active observers of emailVerifyLiveData
                // receive true at once, before this screen leaves.
                emailViewModel.emailVerifyLiveData.value = true
                finish()
            }
            else -> button?.stop()
        }
    }
}
