/*
 * Runs a screen that resets an account password by mobile number. It fills an area-code and mobile
 * field from the fragment arguments, or else from the stored account, sends a verification code,
 * then submits the code and a new password. setup wires the views and subscribes to the mobile and
 * country view models, and results come back through LiveData observers. needEncryptMobile decides
 * whether the typed number or the passed-in encrypted number is sent. When the field cannot be
 * edited and both area code and mobile are known, a code is sent automatically once the country is
 * settled.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.EditTextUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetMobilePwdFragment : BaseUCFragment() {

    private var fragmentSource: String? = null
    private var country: CountryMobileAreaCodeInfo? = null
    /**
     * Encrypted number taken from the arguments or the account; null or empty means the typed
     * number must always be sent instead.
     */
    private var srcMobileEncrypt: String? = ""
    /**
     * Number first shown in the field; needEncryptMobile compares the current field against it to
     * detect edits.
     */
    private var srcMobile = ""
    /**
     * Resolved on first use, falling back to AccountManager's stored account when accountInfo is
     * null; it may still be null.
     */
    private val userInfo: AccountInfo? by lazy {
        accountInfo ?: AccountManager.getInstance().accountFromSp
    }

    override fun layoutId(): Int {
        return R.layout.uc_mobile_pwd_reset_fragment
    }

    override fun setup() {
        setTitle(getStringById(this, R.string.sdk_reset_password_title))
        countryViewModel.openDatabase()
        // Back closes the country database opened just above and finishes; onResetPasswordResult
        // reuses this path through performClick.
        view!!.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack(this)
            countryViewModel.closeDatabase()
            finish(this)
        }
        if (isLandscape(this)) {
            hideTitle()
        }
        fragmentSource = arguments?.getString("key_fragment_source")
        var canEditable = true
        // A missing key or null arguments both leave editing enabled.
        canEditable = arguments?.getBoolean("input_can_editable", canEditable) ?: canEditable

        var areaCode = arguments?.getString("area_code") ?: ""
        var mobileNumber = arguments?.getString("mobile_number") ?: ""
        srcMobileEncrypt = arguments?.getString("mobile_number_encrypt")

        if (areaCode.isNullOrEmpty()) {
            areaCode = userInfo?.areaCode ?: ""
        }
        // 未传入有效手机号码时，使用账号信息里的手机号码
        if (mobileNumber.isNullOrEmpty() || !CheckUtil.isNumberOrStar(mobileNumber)) {
            // Plain and encrypted numbers are both taken from the account here, so they stay
            // paired; an argument such as "12ab" fails isNumberOrStar and is replaced too.
            mobileNumber = userInfo?.mobile ?: ""
            srcMobileEncrypt = userInfo?.encryptMobile ?: ""
        }
        // 最后得到一个手机号码
        srcMobile = mobileNumber

        view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setCanEditable(canEditable)
        if (canEditable) {
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener {
                if (isLandscape(this)) {
                    // In landscape the fragment is hidden before the picker route opens.
                    hide(this)
                }
                RouteUtil.open(requireActivity(), "country_area_code_picker")
            }
        } else {
            // A read-only field loses its background and its text is aligned left.
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.background = null
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        }
        view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(areaCode)
        view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(mobileNumber)

        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)
            ?.setTextHint(getStringById(this, R.string.sdk_new_password_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)
            ?.setDefaultVisible(true)
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeInput(this)
            modify()
        }
        view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setSendText(getStringById(this, R.string.sdk_send_button))
        view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.hint = getStringById(this, R.string.sdk_uc_mobileCode_inputbox)
        view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setSendVerifyAction {
                closeInput(this)
                sendMobileVerifyCode()
            }
        // Confirm starts disabled; the three input fields are then registered with it.
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText())
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())

        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this, Observer {
            onSendVerifyCode(it)
        })
        mobileViewModel.resetPasswordLiveData.observe(this, Observer {
            onResetPasswordResult(it)
        })
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            country = it
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
        })
        // The flag lookup reports here, and only then may the automatic send run, so on the
        // area-code path the send waits for the country.
        countryViewModel.searchSingleCountryLiveData.observe(this, Observer {
            country = it
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaIcon(country?.icon)
            firstOpenSendVerifyCode(canEditable)
        })

        // 无区号时取默认国家
        if (TextUtils.isEmpty(areaCode)) {
            // With no area code the default country is applied and the automatic send is tried at
            // once, still subject to its own field checks.
            country = CountryManager.getInstance().defaultCountry
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            firstOpenSendVerifyCode(canEditable)
        } else {
            // With an area code but no account region code, no lookup runs, country stays null,
            // nothing is sent automatically and regionCode and regex go out as null.
            if (!userInfo?.regionCode.isNullOrEmpty()) {
                setCountryFlag(userInfo!!.regionCode)
            }
        }
    }

    /**
     * Code 5 only starts the countdown; 2 also shows a toast and moves focus to the password; any
     * other value is ignored.
     */
    private fun onSendVerifyCode(response: Int) {
        when (response) {
            5 -> {
                view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
            }
            2 -> {
                ToastUtil.showToastShort(
                    context,
                    R.string.sdk_uc_verify_code_has_been_sent_mobile
                )
                view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
                EditTextUtil.requestFocusNotEmpty(view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())
            }
        }
    }

    private fun firstOpenSendVerifyCode(canEditable: Boolean) {
        // All three must hold: read-only field, non-empty area code, non-empty mobile. For
        // example, an editable field never auto-sends, even when it is prefilled.
        if (!canEditable && !view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode().isNullOrEmpty() && !view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile().isNullOrEmpty()) {
            sendMobileVerifyCode()
        }
    }

    private fun sendMobileVerifyCode() {
        closeInput(this)
        // The flag and the number come from the same rule, so an encrypted number is never sent
        // with the flag set to true.
        mobileViewModel.sendVerifyCodeForReset(
            requireActivity(),
            needEncryptMobile(),
            getMobile(),
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
            country?.regionCode,
            IxriZaCore.getGamePlayerName(),
            country?.regex
        )
    }

    private fun setCountryFlag(regionCode: String) {
        countryViewModel.searchCountry(regionCode)
    }

    private fun getMobile(): String? {
        // With srcMobile "12**34", a non-empty encrypted value and the field unchanged, the flag
        // is false and the encrypted value is sent; once the field is edited, the typed digits are
        // sent.
        return if (needEncryptMobile()) {
            // 使用输入框里的手机号码
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
        } else {
            // 使用传入的加密手机号码
            srcMobileEncrypt
        }
    }

    /**
     * 是否需要加密手机号码
     */
    private fun needEncryptMobile(): Boolean {
        // 此时需要加密手机号码的情况：
        // 1、无传入加密手机号码时；
        // 2、有传入加密手机号码但输入的手机号码和原手机号码不一致时；
        // 默认不需要加密
        var needEncrypt = false
        // 有传入加密手机号码时
        if (!srcMobileEncrypt.isNullOrEmpty()) {
            // TextUtils.equals treats two nulls as equal, but a null field against an empty
            // srcMobile counts as a change.
            if (!TextUtils.equals(srcMobile, view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())) {
                // 手机号码不一致，需要加密手机号码
                needEncrypt = true
            }
        } else {
            // 无传入加密手机号码时
            needEncrypt = true
        }
        return needEncrypt
    }

    /**
     * Unlike the code request, both the typed mobile and the encrypted one are passed, and the
     * flag tells which applies; the same password value fills both of the last two parameters.
     */
    fun modify() {
        closeInput(this)
        val password = view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val mobile = view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
        mobileViewModel.resetMobilePassword(
            requireActivity(),
            needEncryptMobile(),
            mobile,
            srcMobileEncrypt,
            view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),
            view!!.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode(),
            country?.regionCode,
            country?.regex,
            password,
            password
        )
    }

    private fun onResetPasswordResult(result: PassportResetPasswordResult) {
        // The checks run in order, so a result with several flags set takes only the first
        // matching branch; start and completed toggle the button's busy state.
        if (result.isStart) {
            view!!.findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (result.isCompleted) {
            view!!.findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (result.isSuccess) {
            // When opened from the login dialog, that dialog is reopened with the typed number,
            // the encrypted number and the login type "email"; otherwise the back button's click
            // handler closes the screen.
            if (TextUtils.equals(fragmentSource, "login_dialog")) {
                val bundle = Bundle()
                bundle.putString(
                    "mobile_number",
                    view!!.findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
                )
                bundle.putString("mobile_number_encrypt", srcMobileEncrypt)
                bundle.putString(
                    "invalid_session_login_type",
                    "email"
                )
                RouteUtil.open(requireActivity(), "login_dialog", bundle, false)
            } else {
                view!!.findViewById<ImageView>(R.id.ivBack)?.performClick()
            }
        }
    }
}
