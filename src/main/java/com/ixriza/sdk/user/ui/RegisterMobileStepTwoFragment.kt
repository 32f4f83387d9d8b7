/*
 * Second step of mobile registration: it takes the mobile number, area code, region code and
 * verification code from its arguments, collects a password, and submits them all through
 * mobileViewModel.registerWithMobile. inflateStub builds the view, wires the buttons and starts
 * observing the view model's operation result, which switches the register button between its
 * loading and idle states.
 */
package com.ixriza.sdk.user.ui

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class RegisterMobileStepTwoFragment : BaseRegisterFragment() {

    /**
     * Kept as a field so that the single observer instance registered at the end of inflateStub is
     * the one the LiveData holds.
     */
    private val mobileOperationObserver = Observer<Int> { result ->
        onMobileOperationResult(result)
    }

    private val mobileNumber: String by lazy {
        // Read once on first access and cached; a missing argument becomes an empty string, which
        // is passed unchanged to registerWithMobile.
        arguments?.getString("mobile_number") ?: ""
    }

    private val areaCode: String by lazy {
        arguments?.getString("area_code") ?: ""
    }
    private val regionCode: String by lazy {
        arguments?.getString("region_code") ?: ""
    }
    private val verifyCode: String by lazy {
        arguments?.getString("verify_code") ?: ""
    }

    override fun inflateStub() {
        vsStepTwo?.layoutResource = R.layout.uc_register_mobile_step_two_view
        vsStepTwo?.inflate()

        requireView().findViewById<EmailPasswordView>(R.id.llPwd)?.setDefaultVisible(true)

        // The button starts disabled and is tied to the password field's EditText.
        requireView().findViewById<SendButton>(R.id.btnReg)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnReg)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnReg)?.setOnClickListener {
            mobileViewModel.registerWithMobile(
                requireActivity(),
                areaCode,
                mobileNumber,
                regionCode,
                requireView().findViewById<EmailPasswordView>(R.id.llPwd)?.getPassword(),
                verifyCode
            )
        }

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        // The fragment itself is the lifecycle owner, so result updates are delivered only while
        // it is active.
        mobileViewModel.mobileOperationResultLiveData.observe(this, mobileOperationObserver)
    }

    // 结果为 1 时按钮进入加载状态，其他结果停止
    private fun onMobileOperationResult(result: Int) {
        when (result) {
            2 ->
                requireView().findViewById<SendButton>(R.id.btnReg)?.stop()
            1 ->
                requireView().findViewById<SendButton>(R.id.btnReg)?.start()
            else -> requireView().findViewById<SendButton>(R.id.btnReg)?.stop()
        }
    }
}
