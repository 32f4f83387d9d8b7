/*
 * Runs an email-based password reset: the user confirms or types an email, requests a verification
 * code, then submits a new password with that code. setup wires the views and subscribes to two
 * LiveData streams on emailViewModel. sendEmailVerifyCode and modify read the trimmed email text
 * and hand it to the view model. Results come back through onSendVerifyCodeResult and
 * onResetPasswordResult, which drive the countdown, the confirm button state and navigation. When
 * the email field is locked and already filled, a code is requested as soon as setup ends.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetEmailPwdFragment : BaseEmailFragment() {

    /**
     * Resolved once, on first access: the fragment's accountInfo wins, otherwise the account
     * AccountManager reads from storage; it stays null if both are null.
     */
    private val userInfo: AccountInfo? by lazy {
        accountInfo ?: AccountManager.getInstance().getAccountFromSp()
    }

    /**
     * Set from the arguments in setup; the value "login_dialog" makes a successful reset route
     * back to the login dialog instead of popping this screen.
     */
    private var fragmentSource: String? = null
    override fun layoutId(): Int {
        return R.layout.uc_email_pwd_reset_fragment
    }

    /**
     * Order matters here: the email text is set only after the editable branch has attached its
     * TextWatcher and focus listener, and the automatic code request runs last, once the field
     * holds its final text.
     */
    override fun setup() {
        setTitle(getStringById(R.string.sdk_reset_password_title))
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        if (isLandscape()) {
            hideTitle()
        }
        fragmentSource = arguments?.getString("key_fragment_source")
        var email = arguments?.getString("email")
        // An empty or purely numeric value falls back to the stored account name
        if (email.isNullOrEmpty() || email.toLongOrNull() != null) {
            // For example, "12345" parses as a Long and is replaced by the stored account name;
            // with no account or no name the field is left empty.
            email = userInfo?.name ?: ""
        }
        // Defaults to true both when the key is absent and when there is no arguments bundle, so
        // the field is editable unless a caller locks it.
        val inputEditable = arguments?.getBoolean("input_can_editable", true) ?: true

        requireView().findViewById<EditText>(R.id.etEmail)?.isEnabled = inputEditable
        // Autofill is turned off for the email field only.
        EditTextUtil.setAutoFill(requireView().findViewById(R.id.etEmail), View.IMPORTANT_FOR_AUTOFILL_NO)

        // The button starts disabled; the password and code fields are registered with it below,
        // and the email field is registered too, but only when it is editable.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText()
        )
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText()
        )
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            modify()
        }

        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            sendEmailVerifyCode()
        }

        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)

        // Both observers use the fragment itself as lifecycle owner, so results are delivered only
        // while it is at least started.
        emailViewModel.resetPasswordLiveData.observe(this, { emailPasswordResetResultLiveResult ->
            onResetPasswordResult(emailPasswordResetResultLiveResult)
        })

        emailViewModel.emailSendVerifyCodeLiveData.observe(
            this,
            { emailSendVerifyCodeLiveResult ->
                onSendVerifyCodeResult(emailSendVerifyCodeLiveResult)
            }
        )
        // A locked field is styled as plain text: no background, no delete icon and an empty hint.
        if (!inputEditable) {
            requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.background = null
            requireView().findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
            requireView().findViewById<EditText>(R.id.etEmail)?.setText(email)
            requireView().findViewById<EditText>(R.id.etEmail)?.hint = ""
        } else {
            requireView().findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The delete icon follows the text: hidden when empty, shown otherwise.
                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s?.toString())) {
                        requireView().findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.VISIBLE
                    }
                }
            })
            // On focus the cursor moves to the end of any existing text; losing focus always hides
            // the delete icon.
            requireView().findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<ImageView>(R.id.ivDelEmail)?.visibility =
                    if (hasFocus) {
                        if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etEmail)?.text?.toString())) {
                            requireView().findViewById<EditText>(R.id.etEmail)?.setSelection(requireView().findViewById<EditText>(R.id.etEmail)?.text?.length ?: 0)
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    } else View.GONE
            }
            requireView().findViewById<ImageView>(R.id.ivDelEmail)?.setOnClickListener {
                requireView().findViewById<EditText>(R.id.etEmail)?.setText("")
            }
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
                requireView().findViewById<EditText>(R.id.etEmail)
            )
            // setText fires afterTextChanged, which shows the icon for a non-empty email, so the
            // next line hides it again until the user focuses or edits the field.
            requireView().findViewById<EditText>(R.id.etEmail)?.setText(email)
            requireView().findViewById<ImageView>(R.id.ivDelEmail)?.visibility = View.GONE
        }
        // The code is sent automatically only for a locked email that is not blank after trimming.
        if (!inputEditable) {
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim())) {
                sendEmailVerifyCode()
            }
        }
    }

    /**
     * Only the values 2 and 5 are handled. 2 shows a toast, starts the countdown and passes the
     * password field to EditTextUtil.requestFocusNotEmpty; 5 only starts the countdown. Any other
     * value is ignored.
     */
    private fun onSendVerifyCodeResult(emailSendVerifyCodeLiveResult: Int) {
        when (emailSendVerifyCodeLiveResult) {
            2 -> {
                ToastUtil.showToastLong(requireActivity(), getStringById(R.string.sdk_verification_code_has_been_sent_message))
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
                EditTextUtil.requestFocusNotEmpty(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }
            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    /**
     * The keyboard is closed first; a null text yields "", and otherwise the email is trimmed
     * before it is sent.
     */
    private fun sendEmailVerifyCode() {
        closeInput()
        val emailAddress = if (requireView().findViewById<EditText>(R.id.etEmail)?.text != null) {
            requireView().findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim()
        } else {
            ""
        } ?: ""
        emailViewModel.sendVerifyCodeForReset(requireActivity(), emailAddress)
    }

    /**
     * pwd and verifyCode are null if their views are missing; they are passed on unchanged, and
     * the email is read the same way as in sendEmailVerifyCode.
     */
    private fun modify() {
        closeInput()
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        val accountAddress = if (requireView().findViewById<EditText>(R.id.etEmail)?.text != null) {
            requireView().findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim()
        } else {
            ""
        } ?: ""
        emailViewModel.resetEmailPassword(requireActivity(), accountAddress, verifyCode, pwd)
    }

    /**
     * The flags are checked in order and the first true one wins, so a result marked both
     * completed and successful only stops the button and does not navigate.
     */
    private fun onResetPasswordResult(emailPasswordResetResult: PassportResetPasswordResult) {
        if (emailPasswordResetResult.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (emailPasswordResetResult.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (emailPasswordResetResult.isSuccess) {
            /**
             * 如果是登录界面跳转过来的则回退到登录界面
             */
            if (TextUtils.equals(fragmentSource, "login_dialog")) {
                val accountAddress = if (requireView().findViewById<EditText>(R.id.etEmail)?.text != null) {
                    requireView().findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim()
                } else {
                    ""
                } ?: ""
                // The login dialog receives the trimmed email and the login type "email"; the
                // final false argument goes to RouteUtil.open as given.
                val bundle = Bundle()
                bundle.putString("email", accountAddress)
                bundle.putString("invalid_session_login_type", "email")
                RouteUtil.open(requireActivity(), "login_dialog", bundle, false)
            } else {
                // Clicking back reuses the ivBack listener from setup, which shows the previous
                // fragment and then calls finish.
                requireView().findViewById<ImageView>(R.id.ivBack)?.performClick()
            }
        }
    }
}
