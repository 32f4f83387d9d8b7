/*
 * Wires three shared email view-model streams to the screen in setup. A subclass that overrides
 * setup must call super to keep them, and reacts through the two open hooks.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.util.finish

/**
 * A screen of the email flows: the code sending results (2 sent, 5 too often) reach
 * onVerifyCodeSent and the request progress (1 started, 2 done, 3 finished) onEmailOperationResult.
 * An email bound to the account closes it.
 */
abstract class BaseEmailFragment : BaseUCFragment() {

    override fun setup() {
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer { onVerifyCodeSent(it) })
        emailViewModel.emailOperationResultLiveData.observe(this, Observer { onEmailOperationResult(it) })
        // Only true closes the screen; false is ignored.
        emailViewModel.emailBindLiveData.observe(this, Observer { if (it) finish() })
    }

    open fun onVerifyCodeSent(result: Int) {
    }

    open fun onEmailOperationResult(result: Int) {
    }
}
