/*
 * setup reads the first step's arguments, shows the number, and ties the bind button to the
 * password field. A press closes the keyboard and sends all values, with the typed password, to
 * bindWithMobile. The mobile view model's progress drives the button's busy state, and a true bind
 * result finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * The second step of binding a mobile number (arguments area_code, mobile_number, verify_code,
 * region_code from the first): a password for the number, then the bind. It closes once bound.
 */
class BindMobileStepTwoFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_bind_mobile_step_two_view

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_bind_mobile_title))
        val areaCode = arguments?.getString("area_code")
        val mobile = arguments?.getString("mobile_number")
        val code = arguments?.getString("verify_code")
        val regionCode = arguments?.getString("region_code")
        // Missing parts become empty and trim drops the stray space; for example, a null area code
        // and mobile "700" show "700".
        requireView().findViewById<TextView>(R.id.tvMobile).text = "${areaCode.orEmpty()} ${mobile.orEmpty()}".trim()
        val password = requireView().findViewById<EmailPasswordView>(R.id.llPwd)
        password.setDefaultVisible(true)
        val bind = requireView().findViewById<SendButton>(R.id.btnBind)
        bind.isEnabled = false
        bind.addRelatedEditText(password.getEditText())
        bind.setOnClickListener {
            closeInput()
            // A null password goes as an empty string; the other values go as received, null
            // included.
            mobileViewModel.bindWithMobile(requireActivity(), areaCode, mobile, regionCode, password.getPassword().orEmpty(), code)
        }
        mobileViewModel.mobileOperationResultLiveData.observe(this, Observer {
            // The button is looked up again because the view may be gone. 1 starts its busy state
            // and any other value ends it.
            if (it == 1) view?.findViewById<SendButton>(R.id.btnBind)?.start() else view?.findViewById<SendButton>(R.id.btnBind)?.stop()
        })
        mobileViewModel.mobileBindLiveData.observe(this, Observer {
            if (it) {
                finish()
            }
        })
    }

    override fun handleBackPressed() {
        showPreviousFromBackStack()
        finish()
    }
}
