/*
 * These are BaseUCFragment extensions that the security password screens call from setup. Both
 * look up R.id.btnConfirm, so each of those layouts needs a SendButton with that id.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

// What the security password screens share: their confirm button and their request's progress.

/** The confirm button: enabled once every field has text; a tap closes the keyboard and runs the action. */
internal fun BaseUCFragment.securityPwdConfirm(vararg fields: EmailPasswordView, action: () -> Unit) {
    val confirm = requireView().findViewById<SendButton>(R.id.btnConfirm)
    confirm.isEnabled = false
    fields.forEach { confirm.addRelatedEditText(it.getEditText()) }
    confirm.setOnClickListener {
        closeInput()
        action()
    }
}

/** The confirm button shows the set, verify, modify or close request going on; the screen closes when it succeeds. */
internal fun BaseUCFragment.securityPwdProgress(closeOnSuccess: Boolean = true) {
    securityViewModel.securityPwdOperationLiveData.observe(this, Observer {
        val button = view?.findViewById<SendButton>(R.id.btnConfirm)
        // Only the first true flag acts. Start shows the spinner and completed stops it. Success
        // closes the screen only when neither matched and closeOnSuccess is true, so with
        // closeOnSuccess false success does nothing here.
        when {
            it.isStart -> button?.start()
            it.isCompleted -> button?.stop()
            it.isSuccess && closeOnSuccess -> finish()
        }
    })
}
