/*
 * A screen for resetting the security password with a code sent to the account's mobile number.
 * setup fills a read-only area code and mobile field from the account, wires the send and confirm
 * buttons, and observes view-model LiveData. Once a country is resolved, either the default one or
 * one looked up by region code, it sends a verification code automatically. Send results start the
 * code countdown. Confirm submits the new password and code, and the reset result drives the
 * confirm button's progress state. The country database opened in setup is closed only in the back
 * handler, which a successful reset also runs.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

internal class ResetSecurityPwdByMobileFragment : BaseUCFragment() {

    private var fragmentSource:String? = null
    private var areaCode: String = ""
    private var mobile: String = ""
    private var srcMobileEncrypt: String = ""

    /**
     * Lazy, so it is resolved once on first access in setup. It prefers the inherited accountInfo
     * and falls back to the account stored by AccountManager. Later changes to accountInfo are not
     * seen.
     */
    private val userInfo: AccountInfo? by lazy {
        if (accountInfo == null) {
            AccountManager.getInstance().accountFromSp
        } else accountInfo
    }

    /**
     * Set by the default-country branch or by either observer below; the last emission wins.
     */
    private var country: CountryMobileAreaCodeInfo? = null

    override fun layoutId(): Int {
        return R.layout.uc_security_pwd_reset_by_mobile_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_reset_security_password_title))
        countryViewModel.openDatabase()
        // The steps run in this order: return to the previous back-stack entry, close the database
        // opened above, then finish.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            countryViewModel.closeDatabase()
            finish()
        }
        if(isLandscape()){
            hideTitle()
        }
        fragmentSource = arguments?.getString("key_fragment_source")
        if (isRtl()) {
            requireView().findViewById<TextView>(R.id.tvHint)?.gravity = Gravity.RIGHT
        }

        // Missing account values become empty strings. An empty areaCode sends setup into the
        // default-country branch near the end of this method.
        areaCode = userInfo?.areaCode ?: ""
        mobile = userInfo?.mobile ?: ""
        srcMobileEncrypt = userInfo?.encryptMobile ?: ""

        // The field only displays the account's number. The user cannot type a different one here.
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCanEditable(false)
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.background = null
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(areaCode)
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(mobile)

        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        // 默认显示密码
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)

        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeInput()
            modify()
        }
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendText(getStringById(R.string.sdk_send_button))

        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))

        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            sendMobileVerifyCode()
        }
        // The button starts disabled, and the three input fields are registered with it below.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setEnabled(false)
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())

        securityViewModel.verifyCodeSendLiveData.observe(this) { result ->
            onSendVerifyCode(result)
        }

        securityViewModel.securityPwdResetLiveData.observe(this) { resetPasswordResult ->
            onResetPasswordResult(resetPasswordResult)
        }

        // A picker result replaces the whole country display but does not send a code, unlike the
        // search observer below.
        mobileViewModel.pickerCountryLiveData.observe(this) { countryMobileAreaCodeInfo ->
            country = countryMobileAreaCodeInfo
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
        }
        // Fires after setCountryFlag's lookup. It sets only the flag icon and then attempts the
        // automatic send, so with a known area code the code is sent only once this lookup
        // returns.
        countryViewModel.searchSingleCountryLiveData.observe(this) { countryMobileAreaCodeInfo ->
            country = countryMobileAreaCodeInfo
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaIcon(country?.icon)
            firstOpenSendVerifyCode()
        }

        // If areaCode is non-empty but regionCode is null or empty, no lookup runs and no code is
        // sent automatically; the user must tap send.
        if (areaCode.isEmpty()) {
            country = CountryManager.getInstance().defaultCountry
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            firstOpenSendVerifyCode()
        } else {
            val regionCode = userInfo?.regionCode
            if (!regionCode.isNullOrEmpty()) {
                setCountryFlag(regionCode)
            }
        }
    }

    /**
     * Only results 2 and 5 are acted on, and both start the countdown. Result 2 also shows the
     * "code sent" toast and moves focus to the new-password field. Any other value is ignored.
     */
    private fun onSendVerifyCode(result: Int) {
        when (result) {
            2 -> {
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
                EditTextUtil.requestFocusNotEmpty(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }

            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
            }

            else -> {
            }
        }
    }

    /**
     * Reads from the input view, not the fields. For example, an account with an empty mobile
     * makes getMobile empty, so no request is made.
     */
    private fun firstOpenSendVerifyCode() {
        if (!TextUtils.isEmpty(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode()) && !TextUtils.isEmpty(
                requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
            )
        ) {
            sendMobileVerifyCode()
        }
    }

    /**
     * The call passes only the activity and the "mobile" and "safepass_reset" strings. The area
     * code and number shown on this screen are not passed.
     */
    private fun sendMobileVerifyCode() {
        closeInput()
        securityViewModel.getSafePassVc(
            requireActivity(), "mobile", "safepass_reset"
        )
    }

    /**
     * The result arrives through searchSingleCountryLiveData, observed in setup.
     */
    private fun setCountryFlag(regionCode: String) {
        countryViewModel.searchCountry(regionCode)
    }

    /**
     * The password and code are passed as read. Either one is null if its view is not found, and
     * no check happens here.
     */
    fun modify() {
        closeInput()
        val newPwd = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode()
        securityViewModel.resetSecurityPwd(
            activity = requireActivity(), type = "mobile",
            password = newPwd, verifyCode = verifyCode
        )

    }


    /**
     * Only the first true flag, in the order isStart, isCompleted, isSuccess, is acted on. So a
     * result with both isCompleted and isSuccess true stops the button but does not leave the
     * screen.
     */
    private fun onResetPasswordResult(resetPasswordResult: SecurityResetPasswordResult) {
        if (resetPasswordResult.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (resetPasswordResult.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (resetPasswordResult.isSuccess) {
            requireView().findViewById<ImageView>(R.id.ivBack)?.performClick() // 简单粗暴的返回上一个页面
        }
    }
}
