/*
 * Runs the first step of binding an email: the user types an address, and Next asks the
 * activity-scoped EmailViewModel to check it. The check result then either shows a toast or opens
 * the "bind_email_2" route with a bundle of flags. The root view is cached and setup runs only
 * once, so views and observers survive view re-creation. The operation-result LiveData switches
 * the Next and mobile buttons between their busy and idle states. A true bind result closes the
 * fragment, and the mobile button asks the shared ViewModel to switch pages.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.IdentifyIdCheckResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class BindEmailStepOneFragment : Fragment() {
    /**
     * Scoped to the activity, so every fragment of that activity that also scopes to it gets this
     * same EmailViewModel instance.
     */
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    private var mRootView: View? = null
    private var isInitialized = false

    /**
     * Read once, on first use. Missing arguments or a missing key give false, which hides the
     * mobile button.
     */
    private val canChange by lazy {
        arguments?.getBoolean("inner_can_change", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Re-applies the core's current game language before anything is inflated.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        // Inflates only the first time; later calls return the cached view, so text already typed
        // in the fields stays.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_bind_step_one_view, container, false)
            mRootView?.let {
                // Returning true consumes every touch on the root, so touches are not passed on to
                // its parent.
                it.setOnTouchListener { v, _ ->
                    v.performClick()
                    true
                }
            }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup() must not run twice: the check-result observer is a new lambda on each call, so
        // it would be registered again and the result would be handled twice.
        if (!isInitialized) {
            setup()
            isInitialized = true
        }
    }

    fun setup() {
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEditText()?.hint =
            getStringById(R.string.sdk_uc_email_inputbox)
        // Next starts disabled; addRelatedEditText on the next line links it to the email field's
        // edit text.
        requireView().findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnNext).setOnClickListener {
            // The result comes back through emailCheckLiveData and is handled by
            // onEmailCheckResult.
            emailViewModel.checkEmail(requireActivity(), requireView().findViewById<EmailInputView>(R.id.llEmail).email)
        }

        requireView().findViewById<UCNormalIconButton>(R.id.btnMobile)?.visibility =
            if (!canChange) View.GONE else View.VISIBLE
        requireView().findViewById<UCNormalIconButton>(R.id.btnMobile)?.setOnClickListener {
            closeInput()
            // postValue delivers 2 to the page-change observers on the main thread later, not
            // inside this click.
            emailViewModel.emailMobilePageChangeLiveData.postValue(2)
        }

        // These observers use the fragment, not its view, as lifecycle owner, so they stay active
        // while the cached view is reused.
        emailViewModel.emailCheckLiveData.observe(this, Observer { onEmailCheckResult(it) })
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)
        emailViewModel.emailBindLiveData.observe(this, emailBindObserver)
    }

    /**
     * Example: passportcreated=false, validflag=true and bindflag=true opens step two with
     * need_verify=true, need_input_password=false and use_old_regex_password=false.
     */
    private fun onEmailCheckResult(emailCheckResult: IdentifyIdCheckResult) {
        requireView().findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = true
        when {
            emailCheckResult.passportcreated -> {
                val account = AccountManager.getInstance().getLoginedAccount()
                // Only users with no account or a guest account can continue with an email whose
                // passport already exists. A logged-in full account gets a toast.
                if (account == null || account.isGuest()) {
                    if (emailCheckResult.projectExisted) {
                        ToastUtil.showToast(activity, getString(R.string.sdk_uc_hint_reg_email_registered), Toast.LENGTH_LONG)
                    } else {
                        // Clearing validflag makes step two skip the verification code and use the
                        // old password rule instead.
                        emailCheckResult.validflag = false
                        openBindStepTwo(emailCheckResult, isOldVerifyPwd = true)
                    }
                } else {
                    ToastUtil.showToast(activity, getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG)
                }
            }
            emailCheckResult.validflag -> if (emailCheckResult.bindflag) {
                // Already bound: no password input
                openBindStepTwo(emailCheckResult, needPassword = false)
            } else {
                openBindStepTwo(emailCheckResult)
            }
            else -> openBindStepTwo(emailCheckResult)
        }
    }

    private fun openBindStepTwo(emailCheckResult: IdentifyIdCheckResult, needPassword: Boolean = true, isOldVerifyPwd: Boolean = false) {
        // Hides this fragment, or its parent when it has one, in landscape before routing; the
        // parent check makes the !! below non-null.
        closeInput()
        if (isLandscape()) {
            if (parentFragment == null) {
                hide()
            } else {
                parentFragment!!.hide()
            }
        }
        // These keys and defaults must match the ones BindEmailStepTwoFragment reads.
        val bundle = Bundle()
        bundle.putString("email", requireView().findViewById<EmailInputView>(R.id.llEmail)?.email)
        bundle.putBoolean("need_verify", emailCheckResult.validflag)
        bundle.putBoolean("need_input_password", needPassword)
        bundle.putBoolean("use_old_regex_password", isOldVerifyPwd)
        RouteUtil.open(requireActivity(), "bind_email_2", bundle)
    }

    private val emailOperationObserver = Observer<Int> {
        onEmailOperationResult(it)
    }

    private fun onEmailOperationResult(result: Int) {
        when (result) {
            // 1 disables the mobile button and starts Next's busy state; any other value restores
            // both.
            1 -> {
                requireView().findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = false
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }

            else -> {
                requireView().findViewById<UCNormalIconButton>(R.id.btnMobile)?.isEnabled = true
                requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    private val emailBindObserver = Observer<Boolean> {
        // Only true closes the fragment; false leaves the page open.
        if (it) {
            finish()
        }
    }
}
