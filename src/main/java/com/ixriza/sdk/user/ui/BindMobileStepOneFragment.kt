/*
 * Runs the first step of binding a mobile number. The user enters an area code, a number and a
 * verification code. The activity-scoped MobileViewModel first checks the code, then checks the
 * number, and the observers send the outcome to a passwordless bind, a toast, or the second bind
 * step. The views are found through extension properties on the fragment's view, so each access is
 * null-safe and does nothing while no view exists. The root view, listeners and observers are
 * created once per fragment instance, guarded by mRootView and isInitialized.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import android.widget.ImageView
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton

// the views of uc_bind_mobile_step_one_view, looked up in this fragment's view
private val Fragment.llArea: AreaMobileInputView? get() = view?.findViewById(R.id.llArea)
private val Fragment.llVerifyCode: EmailVerifyCodeView? get() = view?.findViewById(R.id.llVerifyCode)
private val Fragment.btnNext: SendButton? get() = view?.findViewById(R.id.btnNext)
private val Fragment.btnEmail: UCNormalIconButton? get() = view?.findViewById(R.id.btnEmail)
private val Fragment.ivBack: ImageView? get() = view?.findViewById(R.id.ivBack)

class BindMobileStepOneFragment : Fragment() {

    // Kept after the view is destroyed, so onCreateView returns the same inflated view and the
    // listeners that setup attached to it stay in place.
    private var mRootView: View? = null
    // Guards setup so that listeners and observers are registered only once, even when
    // onViewCreated runs again for the reused root view.
    private var isInitialized = false

    // Scoped to the activity, so the page-switch value posted from the email button is shared with
    // other fragments of the same activity.
    private val emailViewModel: EmailViewModel by viewModels(ownerProducer = {
        requireActivity()
    })
    private val mobileViewModel: MobileViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    private val mobileOperationObserver = Observer<Int> { mobileOperationResult ->
        onMobileOperationResult(mobileOperationResult)
    }
    // Read once from the arguments. Missing arguments or a missing key give false, and the email
    // button then stays hidden.
    private val canChange by lazy {
        arguments?.getBoolean("inner_can_change", false) ?: false
    }
    // The selected country, which supplies regionCode and regex to every request. It is null until
    // setup assigns the default.
    private var country: CountryMobileAreaCodeInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_bind_mobile_step_one_view, container, false)
            // Consume touches on the root view
            mRootView?.setOnTouchListener { view, _ ->
                view.performClick()
                // Returning true consumes every touch on the root view, so touches do not fall
                // through to views underneath this page.
                true
            }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isInitialized) {
            setup()
            isInitialized = true
        }
    }

    fun setup() {
        llArea?.getEditText()?.hint = getStringById(R.string.sdk_uc_mobile_inputbox)
        llArea?.setCountryClickListener {
            if (isLandscape()) {
                parentFragment?.hide()
            }
            RouteUtil.open(requireActivity(), "country_area_code_picker")
        }
        btnNext?.isEnabled = false
        btnNext?.addRelatedEditText(llArea?.getEditText())
        btnNext?.addRelatedEditText(llVerifyCode?.getEditText())
        btnNext?.setOnClickListener {
            closeInput()
            // This only starts code verification. The number check happens later, when
            // vcodeVerifyLiveData emits 2 and onVCodeVerifyResult calls checkMobile.
            mobileViewModel.checkVerifyCodeForBind(
                activity = requireActivity(),
                mobile = llArea?.getMobile(),
                areaCode = llArea?.getAreaCode(),
                regionCode = country?.regionCode,
                verifyCode = llVerifyCode?.getVerifyCode(),
                regex = country?.regex
            )
        }
        btnEmail?.isVisible = canChange
        btnEmail?.setOnClickListener {
            closeInput()
            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
        }
        llVerifyCode?.setSendText(getStringById(R.string.sdk_send_button))
        llVerifyCode?.getEditText()?.hint = getStringById(R.string.sdk_uc_mobileCode_inputbox)
        llVerifyCode?.setSendVerifyAction {
            closeInput()
            sendMobileVerifyCode()
        }
        // With passportcreated set, a missing or guest account gets a toast if projectExisted is
        // true and a passwordless bind otherwise, while any other logged-in account gets a "used"
        // toast. Without passportcreated, bindflag leads to a passwordless bind, and everything
        // else opens step two. Observers use the fragment itself as lifecycle owner, which matches
        // the one-time setup.
        mobileViewModel.mobileCheckLiveData.observe(this) { mobileCheckResult ->
            if (mobileCheckResult.passportcreated) {
                val account = AccountManager.getInstance().getLoginedAccount()
                if (account == null || account.isGuest()) {
                    if (mobileCheckResult.projectExisted) {
                        ToastUtil.showToast(activity, getString(R.string.sdk_uc_hint_reg_mobile_registered), Toast.LENGTH_LONG)
                    } else {
                        bindMobileNoPwd()
                    }
                } else {
                    ToastUtil.showToast(activity, getString(R.string.sdk_mobile_has_been_used_message), Toast.LENGTH_LONG)
                }
            } else if (mobileCheckResult.bindflag) {
                bindMobileNoPwd()
            } else {
                openBindStepTwo(mobileCheckResult)
            }
        }
        mobileViewModel.mobileOperationResultLiveData.observe(this, mobileOperationObserver)
        // Both 2 and 5 start the countdown. Only 2 also shows a toast and focuses the code input,
        // and any other value is ignored.
        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this) { sendCodeResult ->
            when(sendCodeResult) {
                2 -> {
                    ToastUtil.showToastShort(context, R.string.sdk_uc_verify_code_has_been_sent_mobile)
                    llVerifyCode?.start()
                    llVerifyCode?.getEditText()?.requestFocus()
                }
                5 -> {
                    llVerifyCode?.start()
                }
            }
        }
        // A picker result replaces the country, so later send, check and bind calls use its region
        // code and regex.
        mobileViewModel.pickerCountryLiveData.observe(this) {
            country = it
            llArea?.setCountry(country)
        }
        mobileViewModel.vcodeVerifyLiveData.observe(this) { vcodeVerifyResult ->
            onVCodeVerifyResult(vcodeVerifyResult)
        }
        ivBack?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        // Runs after the observers are registered. It sets the default country, which a later
        // picker emission then overrides.
        country = CountryManager.getInstance().getDefaultCountry()
        llArea?.setCountry(country)
    }

    // A value of 1 disables the email switch and starts the button's progress, 3 or 4 reverse
    // both, and any other value changes nothing.
    private fun onMobileOperationResult(mobileOperationResult: Int) {
        when(mobileOperationResult) {
            1 -> {
                btnEmail?.isEnabled = false
                btnNext?.start()
            }
            3,
            4 -> {
                btnEmail?.isEnabled = true
                btnNext?.stop()
            }
        }
    }

    // Uses the same 1 and 4 handling as mobile operations. The value 2 moves on to the number
    // check.
    private fun onVCodeVerifyResult(vcodeVerifyResult: Int) {
        when(vcodeVerifyResult) {
            1 -> {
                btnEmail?.isEnabled = false
                btnNext?.start()
            }
            2 -> {
                // Reads area code, number and country again at the time of the call, so any edits
                // made after pressing Next are included.
                mobileViewModel.checkMobile(
                    requireActivity(),
                    llArea?.getAreaCode(),
                    llArea?.getMobile(),
                    country?.regionCode,
                    country?.regex
                )
            }
            4 -> {
                btnEmail?.isEnabled = true
                btnNext?.stop()
            }
        }
    }

    private fun openBindStepTwo(mobileCheckResult: IdentifyIdCheckResult) {
        closeInput()
        // In landscape, hides the parent fragment, or this fragment when it has no parent, before
        // routing to step two.
        if (isLandscape()) {
            if (parentFragment == null) {
                hide()
            } else {
                parentFragment!!.hide()
            }
        }
        val bundle = Bundle()
        bundle.putString("area_code", llArea?.getAreaCode())
        bundle.putString("mobile_number", llArea?.getMobile())
        bundle.putString("verify_code", llVerifyCode?.getVerifyCode())
        // Only the region code falls back to an empty string; the other values may be stored as
        // null.
        bundle.putString("region_code", country?.regionCode ?: "")
        RouteUtil.open(requireActivity(), "bind_mobile_2", bundle)
    }

    private fun sendMobileVerifyCode() {
        closeInput()
        val gamePlayerName = IxriZaCore.getGamePlayerName()
        // Sends the player name from IxriZaCore together with the number fields and the country's
        // regex.
        mobileViewModel.sendVerifyCodeForBind(
            requireActivity(),
            llArea?.getMobile(),
            llArea?.getAreaCode(),
            country?.regionCode,
            gamePlayerName,
            country?.regex
        )
    }

    private fun bindMobileNoPwd() {
        // Unlike the other calls, this takes the area code from the selected country rather than
        // from llArea.
        mobileViewModel.bindWithMobileNoPwd(
            requireActivity(),
            country?.areaCode,
            llArea?.getMobile(),
            country?.regionCode,
            llVerifyCode?.getVerifyCode()
        )
    }
}
