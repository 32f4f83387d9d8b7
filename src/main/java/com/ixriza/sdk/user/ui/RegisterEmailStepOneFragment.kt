/*
 * Next keeps the address in email and calls checkEmail. When emailCheckLiveData answers, a
 * registered address gets a toast, while a new one triggers sendVerifyCodeForReg and opens step
 * two with the same address. emailViewModel is scoped to the activity, so step two sees the same
 * live data. The observers use viewLifecycleOwner, so they are removed with the view.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton
import com.ixriza.sdk.user.viewmodels.EmailViewModel

/**
 * The email page of registration: Next checks the address with the server; a new one gets a code
 * by mail and the second step opens, a registered one is refused. "Mobile" switches to the mobile
 * page when both are offered (inner_can_change).
 */
class RegisterEmailStepOneFragment : Fragment() {
    private val emailViewModel: EmailViewModel by activityViewModels()
    private var email: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.uc_register_email_step_one_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EmailInputView>(R.id.llEmail)
        view.findViewById<SendButton>(R.id.btnNext).setOnClickListener {
            closeInput()
            // Saved here so the answer to the check uses the address that was checked, even if the
            // field changes while the request runs.
            email = input.email
            emailViewModel.checkEmail(requireActivity(), email)
        }
        // Without arguments or this key, switching is not offered.
        val canChange = arguments?.getBoolean("inner_can_change", false) ?: false
        view.findViewById<UCNormalIconButton>(R.id.btnMobile).apply {
            // Landscape hides the button even when switching is allowed.
            visibility = if (canChange && !isLandscape()) View.VISIBLE else View.GONE
            setOnClickListener {
                closeInput()
                // postValue can be called from any thread; observers receive the 2 later on the
                // main thread.
                emailViewModel.emailMobilePageChangeLiveData.postValue(2)
            }
        }
        emailViewModel.emailOperationResultLiveData.observe(viewLifecycleOwner, Observer {
            // 1 starts the Next button's spinner; every other value stops it.
            if (it == 1) view.findViewById<SendButton>(R.id.btnNext).start() else view.findViewById<SendButton>(R.id.btnNext).stop()
        })
        emailViewModel.emailCheckLiveData.observe(viewLifecycleOwner, Observer {
            if (it.passportcreated) {
                ToastUtil.showToastShort(context, R.string.sdk_uc_hint_reg_email_registered)
            } else {
                emailViewModel.sendVerifyCodeForReg(requireActivity(), email)
                // In landscape the parent fragment is hidden before step two opens.
                if (isLandscape()) parentFragment?.hide()
                RouteUtil.open(requireActivity(), RouteUtil.REGISTER_EMAIL_STEP_TWO_FRAGMENT, Bundle().apply { putString("email", email) })
            }
        })
    }
}
