/*
 * An EmailInputView whose edit text is marked important for autofill with the username hint, so
 * the system can fill it in and save it.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixriza.sdk.user.base.util.EditTextUtil

/**
 * The account field of the login dialog: the email input whose text the system may autofill and
 * save as a user name.
 */
class EmailInputEnableAutofillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    EmailInputView(context, attrs, defStyle) {
    init {
        // A subclass init runs after EmailInputView's constructor, so the base view's setup is
        // already complete here.
        EditTextUtil.setAutoFill(getEditText(), View.IMPORTANT_FOR_AUTOFILL_YES, View.AUTOFILL_HINT_USERNAME)
    }
}
