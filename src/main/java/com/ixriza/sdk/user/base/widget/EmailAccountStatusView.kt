/*
 * Shows a button-like row whose text and background depend on which login types LoginTypeMananger
 * reports as integrated and on what the given AccountInfo has bound. The constructor only sets the
 * normal background; setAccountInfo recomputes both text and background on every call. A null or
 * bound account gets the disabled background plus its name or its area code and mobile, and an
 * unbound account gets a prompt string on the normal background.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.convertNullToEmpty
import com.ixriza.sdk.user.base.util.getStringById

class EmailAccountStatusView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.uc_bind_email_account_status_view, this)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        background = resources.getDrawable(R.drawable.uc_bind_button_normal)
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        // Starts from the normal background; only the null-or-bound branches switch it to
        // disabled.
        var drawable = resources.getDrawable(R.drawable.uc_bind_button_normal)
        if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
            // With both types integrated, either a bound email or a bound mobile counts as bound.
            if (accountInfo == null || accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile()) {
                // The name is preferred; if empty, area code "+1" and mobile "5550100" show as "+1
                // 5550100".
                findViewById<TextView>(R.id.tvEmail)?.text = if (TextUtils.isEmpty(accountInfo?.name)) "${accountInfo?.areaCode.convertNullToEmpty()} ${accountInfo?.mobile.convertNullToEmpty()}".trim() else accountInfo?.name
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.text =
                    context.getStringById(R.string.sdk_uc_bind_placeholder_title)
            }
        } else if (LoginTypeMananger.hasEmailIntegrated()) {
            if (accountInfo == null || accountInfo.hasBoundEmail()) {
                // The email-only case shows the name with no mobile fallback, so a null account
                // leaves the text empty.
                findViewById<TextView>(R.id.tvEmail)?.text = accountInfo?.name
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.text =
                    context.getStringById(R.string.sdk_uc_bind_btn_email)
            }
        } else if (LoginTypeMananger.hasMobileIntegrated()) {
            if (accountInfo == null || accountInfo.hasBoundMobile()) {
                findViewById<TextView>(R.id.tvEmail)?.text =
                    "${accountInfo?.areaCode.convertNullToEmpty()} ${accountInfo?.mobile.convertNullToEmpty()}".trim()
                drawable = resources.getDrawable(R.drawable.uc_bind_button_disabled)
            } else {
                findViewById<TextView>(R.id.tvEmail)?.text =
                    context.getStringById(R.string.sdk_status_unbound_info)
            }
        } else {
            // With neither type integrated the unbound text is shown on the normal background,
            // whatever the account holds.
            findViewById<TextView>(R.id.tvEmail)?.text =
                context.getStringById(R.string.sdk_status_unbound_info)
        }
        background = drawable
    }
}
