package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer

/**
 * A screen of the email flows: the code sending results (2 sent, 5 too often) reach
 * onVerifyCodeSent and the request progress (1 started, 2 done, 3 finished) onEmailOperationResult.
 */
abstract class BaseEmailFragment : BaseUCFragment() {

    override fun setup() {
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer { onVerifyCodeSent(it) })
        emailViewModel.emailOperationResultLiveData.observe(this, Observer { onEmailOperationResult(it) })
    }

    open fun onVerifyCodeSent(result: Int) {
    }

    open fun onEmailOperationResult(result: Int) {
    }
}
