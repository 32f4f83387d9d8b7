/*
 * Runs the first step of phone-number registration: the user picks a country area code, enters a
 * mobile number, requests an SMS code and submits it for checking. The layout is inflated once and
 * wired once, linking the input widgets to MobileViewModel and EmailViewModel, both scoped to the
 * activity, so other screens there share their LiveData. Results come back as integer codes on
 * observed LiveData and switch the Next button's progress state and the email button on or off.
 * When the code check reports 2, the entered area code, number, code and region are bundled and
 * routed to the second registration step.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

class RegisterMobileStepOneFragment : Fragment() {

    /**
     * Set after the first setup so that a re-created view, which reuses the cached root, does not
     * register listeners and observers a second time.
     */
    private var isInitialized = false
    private var mRootView: View? = null
    /**
     * The view model is owned by the activity, so posting to its LiveData reaches observers
     * outside this fragment.
     */
    private val emailViewModel: EmailViewModel by viewModels({
        requireActivity()
    })
    protected val mobileViewModel: MobileViewModel by viewModels({
        requireActivity()
    })
    private var country: CountryMobileAreaCodeInfo? = null
    /**
     * Read once from the "inner_can_change" argument. It is false when there are no arguments or
     * the key is absent.
     */
    private val canChange:Boolean by lazy {
        arguments?.getBoolean("inner_can_change", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs on every call, including those that return the cached root.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        // The root is kept across view re-creation, so the same widgets, with their entered text,
        // come back instead of a fresh layout.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_register_mobile_step_one_view, container, false)
            // Returning true consumes every touch that reaches the root, so it does not fall
            // through to views behind this fragment.
            mRootView?.setOnTouchListener { v, event ->
                v.performClick()
                true
            }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs again whenever the cached root is handed back. The flag limits setup
        // to once per fragment instance.
        if (!isInitialized) {
            setup()
            isInitialized = true
        }
    }

    fun setup() {
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText()?.run {
            setHint(getStringById(R.string.sdk_uc_mobile_inputbox))
        }
        // In landscape the parent fragment is hidden before the picker opens. The chosen country
        // comes back through pickerCountryLiveData.
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener{
            if (isLandscape()){
                parentFragment?.hide()
            }
            RouteUtil.open(requireActivity(), "country_area_code_picker")
        }

        //下一步 Start
        requireView().findViewById<SendButton>(R.id.btnNext)?.run {
            // Next starts disabled. Both the mobile and the verify-code edit texts are then
            // registered with it.
            setEnabled(false)
        }
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()
            // Country fields are null-safe, so a null country sends null region code and regex.
            // The outcome arrives on vcodeVerifyLiveData.
            mobileViewModel.checkVerifyCodeForReg(requireActivity(), requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile(), requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),country?.regionCode,requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode(),country?.regex)
        }
        //下一步 End

        //用邮箱注册 Start
        requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.visibility = if (canChange && !this.isLandscape()) View.VISIBLE else View.GONE
        requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.setOnClickListener {
            closeInput()
            // Posts 1 on the shared page-change LiveData. Whatever observes it acts on the value.
            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
        }
        //用邮箱注册 End

        //验证码 Start
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendText(getStringById(R.string.sdk_send_button))

        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.run {
            setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        }
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            sendMobileVerifyCode()
        }
        //验证码 End

        mobileViewModel.mobileOperationResultLiveData.observe(this, mobileOperationObserver)
        // Observers use the fragment as lifecycle owner, so they stay registered until the
        // fragment itself is destroyed.
        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this, Observer {
            onVerifyCodeSent(it)
        })

        // Replaces the current country, which later send and check calls read for region code and
        // regex.
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            country = it
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
        })
        mobileViewModel.vcodeVerifyLiveData.observe(this, Observer {
            onVCodeVerifyResult(it)
        })

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // The default is applied after the observers are registered. A country already held by the
        // activity-scoped picker LiveData is delivered once the fragment becomes active and
        // replaces this default.
        country = CountryManager.getInstance().getDefaultCountry()
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
    }

    private val mobileOperationObserver = Observer<Int> {
        onMobileOperationResult(it)
    }

    /**
     * 1 marks a request in progress: email is disabled and Next shows its running state. Any other
     * value restores both.
     */
    private fun onMobileOperationResult(result: Int) {
       when (result) {
            1 -> {
                requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.setEnabled(false)
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }
            else -> {
                requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.setEnabled(true)
                requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * Codes 1 and 3 mirror the busy and idle handling of onMobileOperationResult. 2 moves on to
     * step two, and any other code is ignored.
     */
    private fun onVCodeVerifyResult(code: Int) {
        when (code) {
            1 -> {
                requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.setEnabled(false)
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }
            2 -> { //验证完毕
                // In landscape the parent is hidden, or this fragment if it has no parent, before
                // the next page opens.
                if (isLandscape()) {
                    if (parentFragment == null) {
                        hide()
                    } else {
                        parentFragment!!.hide()
                    }
                }
                // Values are read from the widgets at this moment. Each is null if its view or
                // country is missing.
                val bundle = Bundle()
                bundle.putString("area_code", requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode())
                bundle.putString("mobile_number", requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())
                bundle.putString("verify_code", requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode())
                bundle.putString("region_code", country?.getRegionCode())
                RouteUtil.open(requireActivity() , "register_mobile_step_two", bundle)
            }
            3 -> {
               requireView().findViewById<UCNormalIconButton>(R.id.btnEmail)?.setEnabled(true)
               requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * 2 shows a toast, starts the countdown and focuses the code field. 5 only restarts the
     * countdown. Other codes are ignored.
     */
    private fun onVerifyCodeSent(code: Int) {
        when (code) {
            2 -> { //验证码已发送，请注意查收
                ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()?.requestFocus()
            }
            5 -> { //验证码倒计时
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
            }
        }
    }

    private fun sendMobileVerifyCode() {
        closeInput()
        // The game player name is sent as the user name. The result returns through
        // mobileSendVerifyCodeLiveData.
        val ucUserName = IxriZaCore.getGamePlayerName()
        mobileViewModel.sendVerifyCodeForRegister(requireActivity(), requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile(), requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(),country?.regionCode, ucUserName, country?.regex)

    }

}
