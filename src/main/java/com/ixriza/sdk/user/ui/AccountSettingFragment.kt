/*
 * Shows the account-binding settings screen: email and mobile binding rows, a login-password reset
 * row and a security-password switch with its reset row. setup wires the listeners and observers,
 * then the refresh methods turn the current account info into a status flag per row. Each flag is
 * stored in that row's tag, and the reset-password and red-dot refreshes read those tags back, so
 * email and mobile must always be refreshed first. Actions guarded by the security password record
 * the pending row id, route to the verify screen, and resume in onVerifySecurityPwdSuccess once a
 * matching result arrives. EventBus registration runs from onStart until onDestroyView.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSettingFragment : BaseUCFragment(), View.OnClickListener {
    /**
     * Set once the email-verify LiveData emits; the back button then asks the email view model to
     * sync account info before the screen closes.
     */
    private var hasSendEmailVerify = false

    /**
     * Row status codes written into the rlEmail and rlMobile tags. NOT_VERIFY is only produced for
     * email, and NOT_SUPPORT hides the row.
     */
    private val NOT_BOUND = 1
    private val NOT_SUPPORT = 2
    private val NOT_VERIFY = 4
    private val BOUND = 3
    /**
     * Id of the row whose action is waiting for security-password verification. It is cleared only
     * after a successful verification, so a failed result leaves it set.
     */
    private var mCurrentNeedSecurityPwdViewId = View.NO_ID

    /**
     * Shared by the email and mobile bind LiveData. Email and mobile are refreshed before
     * reset-password and red dots because the latter two read the tags the former write.
     */
    private val bindObserver = Observer<Boolean> {
        if (it) {
            refreshEmailStatus()
            refreshMobileStatus()
            refreshResetPwdStatus()
            refreshRedDotStatus()
        }
    }

    override fun layoutId(): Int {
        return R.layout.uc_account_setting_fragment
    }

    override fun setup() {
        // Sets syncAccountInfoLiveData before finish() so the sync request is raised before this
        // screen is gone.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            if (hasSendEmailVerify) {
                emailViewModel.syncAccountInfoLiveData.value = true
            }
            this.finish()
        }
        // In landscape the header and backgrounds are removed; otherwise only the right header
        // button is shown, and it is then given the FAQ icon and handler.
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
            setContentBackgroundColor(null)
        } else {
            showRightButton()
        }
        setTitle(getStringById(R.string.sdk_uc_bound_tab_title))
        requireView().findViewById<ImageView>(R.id.ivRight)
                .setImageResource(R.drawable.uc_header_help_faq)
        requireView().findViewById<ImageView>(R.id.ivRight)
                .setOnClickListener(View.OnClickListener { openFaqQuestion("101011") })
        requireView().findViewById<RelativeLayout>(R.id.rlResetPwd).setOnClickListener(this)
        // Initial render. The order matters because refreshResetPwdStatus and refreshRedDotStatus
        // cast the row tags to Int and need them already set.
        refreshEmailStatus()
        refreshMobileStatus()
        refreshResetPwdStatus()
        refreshRedDotStatus()
        refreshSecurityPwdView()
        requireView().findViewById<SwitchCompat>(R.id.switchSecurityPwd).setOnClickListener(this)
        // Dragging the switch is swallowed; toggling goes through onClick
        requireView().findViewById<SwitchCompat>(R.id.switchSecurityPwd).setOnTouchListener { _, event ->
            event.actionMasked == MotionEvent.ACTION_MOVE
        }
        requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd).setOnClickListener(this)
        // Switch-state changes from the security view model only re-read SecurityPwdManager. The
        // event payload is not used.
        securityViewModel.securityPwdSwitchChangeLiveData.observe(viewLifecycleOwner, Observer { onSecurityPwdSwitchStatusChanged(it) })
        emailViewModel.emailBindLiveData.observe(viewLifecycleOwner, bindObserver)
        mobileViewModel.mobileBindLiveData.observe(viewLifecycleOwner, bindObserver)
        emailViewModel.emailVerifyLiveData.observe(viewLifecycleOwner, Observer {
            hasSendEmailVerify = true
        })
        // User-info results are shared; only those requested with the "account_setting" flag, as
        // in the NOT_VERIFY email click, continue the email flow here.
        thirdPartyViewModel.syncUserInfoResultLiveData.observe(viewLifecycleOwner, Observer {
            if (it.flag == "account_setting") {
                handleAccountSync()
            }
        })
    }

    private fun onSecurityPwdSwitchStatusChanged(event: SecurityPwdSwitchChangedResult) {
        refreshSecurityPwdView()
    }

    /**
     * Only results tagged with the source that verifySecurityPassword puts in its bundle are
     * handled. The pending row id chooses the action to resume. Example: for rlEmail with a bound
     * but unverified email it opens email verification; with a verified or unbound email it opens
     * binding.
     */
    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        if (!TextUtils.equals(event.fragmentSource, "account_setting")) {
            return
        }
        if (event.verifySuccess) {
            if (mCurrentNeedSecurityPwdViewId == R.id.rlResetPwd) {
                RouteUtil.open(requireActivity(), "email_modify_pwd")
            } else if (mCurrentNeedSecurityPwdViewId == R.id.rlEmail) {
                if (accountInfo?.hasBoundEmail() == true) {
                    if (accountInfo?.hasEmailVerified() == true) {
                        bindEmail()
                    } else {
                        verifyEmail()
                    }
                } else {
                    bindEmail()
                }
            } else if (mCurrentNeedSecurityPwdViewId == R.id.rlMobile) {
                bindMobile()
            }
            mCurrentNeedSecurityPwdViewId = View.NO_ID
        }
    }

    /**
     * rlMobile reaches this handler only while the mobile row is NOT_BOUND, because
     * refreshMobileStatus attaches this listener only in that state.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlResetPwd -> {
                // When the security-password switch is on, resetting the login password first goes
                // through security-password verification.
                val isChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked
                if (isChecked) {
                    mCurrentNeedSecurityPwdViewId = R.id.rlResetPwd
                    verifySecurityPassword()
                } else {
                    RouteUtil.open(requireActivity(), "email_modify_pwd")
                }
            }
            R.id.rlMobile -> {
                // 手机和其它账号(包括其他第三方账号和邮箱)绑定时需要输入安全密码
                if (accountInfo?.hasBoundOtherThirdParty() == true || accountInfo?.hasBoundEmail() == true) {
                    if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked) {
                        mCurrentNeedSecurityPwdViewId = R.id.rlMobile
                        verifySecurityPassword()
                        return
                    }
                }
                bindMobile()
            }
            R.id.rlResetSecurityPwd -> {
                RouteUtil.open(requireActivity(), "modify_security_pwd")
            }
            R.id.switchSecurityPwd -> {
                handleSecurityPwdSwitchBtn()
            }
        }
    }

    /**
     * The parameter is ignored and the rows are rebuilt from accountViewModel. The
     * security-password row is not refreshed here.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        refreshEmailStatus()
        refreshMobileStatus()
        refreshResetPwdStatus()
        refreshRedDotStatus()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the view updates in
     * refreshSecurityPwdView need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSecurityPwdSwitchStatusChanged(event: SecurityPwdSwitchStatusChangedEvent) {
        refreshSecurityPwdView()
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a duplicate-registration error when onStart runs again while the view
        // still exists, because unregistering happens only in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The email text comes from accountInfo.name. A null accountInfo makes both == false tests
     * fail, so with email integrated the flag becomes BOUND.
     */
    private fun refreshEmailStatus() {
        val accountInfo = accountViewModel.accountInfo
        val email = accountInfo?.name

        val tvEmail = requireView().findViewById<TextView>(R.id.tvEmail)
        tvEmail?.text = email

        val flag: Int = if (LoginTypeMananger.hasEmailIntegrated()) {
            if (accountInfo?.hasBoundEmail() == false) {
                NOT_BOUND
            } else {
                if (accountInfo?.hasEmailVerified() == false) {
                    NOT_VERIFY
                } else {
                    BOUND
                }
            }
        } else {
            NOT_SUPPORT
        }
        // The tag is the only channel through which refreshResetPwdStatus and refreshRedDotStatus
        // learn the email state.
        requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag = flag

        when (flag) {
            // A bound, verified email is shown read-only: no arrow, no click handler and no
            // unverified label.
            BOUND -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.setOnClickListener(null)
                requireView().findViewById<TextView>(R.id.tvUnCheckLabel).text = ""
            }
            NOT_BOUND -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvUnCheckLabel).text = ""
                // The lambda keeps the accountInfo read during this refresh. If a mobile or
                // third-party account is already bound and the switch is on, the security password
                // is verified before binding continues.
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.setOnClickListener {
                    if (accountInfo?.hasBoundOtherThirdParty() == true || accountInfo?.hasBoundMobile() == true) {
                        if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked) {
                            mCurrentNeedSecurityPwdViewId = R.id.rlEmail
                            verifySecurityPassword()
                            return@setOnClickListener
                        }
                    }
                    bindEmail()
                }
            }
            NOT_SUPPORT -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.setOnClickListener(null)
            }
            NOT_VERIFY -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvUnCheckLabel).text = getStringById(R.string.sdk_uc_status_unverified_info)
                // Clicks are throttled under the "getUserInfo" key. The fetched info comes back
                // through syncUserInfoResultLiveData and is handled in handleAccountSync.
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.setOnClickListener {
                    if (ThrottlerFastClicksHelper.isEffectiveClick("getUserInfo")) {
                        thirdPartyViewModel.getUserInfo(accountInfo?.userId, "account_setting")
                    }
                }
            }
        }
    }

    private fun refreshMobileStatus() {
        val accountInfo = accountViewModel.accountInfo

        val tvMobile = requireView().findViewById<TextView>(R.id.tvMobile)
        val areaCode = accountInfo?.areaCode
        val mobile = accountInfo?.mobile
        // The area code and number are joined with a space only when both are non-empty. Otherwise
        // the bare mobile value, possibly null, is shown.
        val tip = if (!areaCode.isNullOrEmpty() && !mobile.isNullOrEmpty()) {
            "$areaCode $mobile"
        } else {
            mobile
        }
        tvMobile?.text = tip

        // Mobile has no unverified state. A null accountInfo yields BOUND when mobile is
        // integrated, mirroring the email logic.
        val flag: Int = if (LoginTypeMananger.hasMobileIntegrated()) {
            if (accountInfo?.hasBoundMobile() == false) {
                NOT_BOUND
            } else {
                BOUND
            }
        } else {
            NOT_SUPPORT
        }
        requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.tag = flag

        when (flag) {
            NOT_BOUND -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivMobileArror)?.visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.setOnClickListener(this)
            }
            // NOT_SUPPORT only hides the row and leaves whatever click listener was set before.
            NOT_SUPPORT -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.visibility = View.GONE
            }
            BOUND -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivMobileArror)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.setOnClickListener(null)
            }
        }
    }

    /**
     * The reset row is hidden only when neither channel is bound. Example: email NOT_SUPPORT with
     * mobile NOT_BOUND hides it, while email NOT_VERIFY keeps it visible.
     */
    private fun refreshResetPwdStatus() {
        val emailFlag = requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag as Int
        val mobileFlag = requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.tag as Int

        if ((emailFlag == NOT_BOUND || emailFlag == NOT_SUPPORT)
            && (mobileFlag == NOT_BOUND || mobileFlag == NOT_SUPPORT)) {
            requireView().findViewById<RelativeLayout>(R.id.rlResetPwd)?.visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlResetPwd)?.visibility = View.VISIBLE
        }
    }

    /**
     * Three outcomes: feature disabled hides all three views; switch on shows the reset row;
     * switch off shows the hint instead.
     */
    private fun refreshSecurityPwdView() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable) {
            requireView().findViewById<RelativeLayout>(R.id.rlSecurityPwd)?.visibility = View.VISIBLE
            val isChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked
            requireView().findViewById<SwitchCompat>(R.id.switchSecurityPwd)?.isChecked = isChecked
            if (isChecked) {
                requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlSecurityPwd)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.visibility = View.GONE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dots' layout space, so the rows don't shift when a dot
     * disappears. Unverified email also gets a dot.
     */
    private fun refreshRedDotStatus() {
        val emailFlag = requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag as Int
        val mobileFlag = requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.tag as Int
        requireView().findViewById<ImageView>(R.id.ivEmailRedDot)?.visibility = if (emailFlag == NOT_BOUND || emailFlag == NOT_VERIFY) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivMobileRedDot)?.visibility = if (mobileFlag == NOT_BOUND) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Android's CompoundButton toggles itself before calling the click listener, so this restores
     * the state from before the tap. The restored state picks the route: on leads to the close
     * flow, off leads to the set flow. The switch changes only after a status event triggers
     * refreshSecurityPwdView.
     */
    private fun handleSecurityPwdSwitchBtn() {
        val switch = requireView().findViewById<SwitchCompat>(R.id.switchSecurityPwd) ?: return
        val isChecked = switch.isChecked
        switch.isChecked = !isChecked
        if (switch.isChecked) {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "close")
            RouteUtil.open(requireActivity(), "close_security_pwd")
        } else {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "open")
            RouteUtil.open(requireActivity(), "set_security_pwd")
        }
    }

    /**
     * In landscape, back is passed to the parent only when the parent is a UserCenterFragment;
     * otherwise nothing happens here.
     */
    override fun handleBackPressed() {
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * The "account_setting" source lets onVerifySecurityPwdSuccess ignore verification results
     * meant for other screens.
     */
    private fun verifySecurityPassword() {
        val bundle = Bundle()
        bundle.putString("key_fragment_source", "account_setting")
        RouteUtil.open(requireActivity(), "verify_security_pwd", bundle)
    }

    /**
     * Passes the account name, which this screen also displays as the email address.
     */
    private fun verifyEmail() {
        val bundle = Bundle()
        bundle.putString("email", accountInfo?.name)
        RouteUtil.open(requireActivity(), "verify_email", bundle)
    }

    /**
     * Email and mobile binding share the "bind_step_one" route and differ only in the starting
     * page value, 1 here and 2 in bindMobile.
     */
    private fun bindEmail() {
        val bundle = Bundle()
        bundle.putInt("first_fragment_page", 1)
        RouteUtil.open(requireActivity(), "bind_step_one", bundle)
    }

    private fun bindMobile() {
        val bundle = Bundle()
        bundle.putInt("first_fragment_page", 2)
        RouteUtil.open(requireActivity(), "bind_step_one", bundle)
    }

    /**
     * Runs after fresh user info arrives from the NOT_VERIFY click. If the email is now verified,
     * the row is redrawn and a toast is shown. Otherwise verification proceeds, through the
     * security password when the switch is on.
     */
    private fun handleAccountSync() {
        val accountInfo = accountViewModel.accountInfo
        if (accountInfo?.hasEmailVerified() == true) {
            refreshEmailStatus()
            ToastUtil.showToastShort(requireContext(), getStringById(R.string.sdk_uc_verification_verified))
        } else {
            // 邮箱：验证前也需要验证安全密码
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked) {
                mCurrentNeedSecurityPwdViewId = R.id.rlEmail
                verifySecurityPassword()
            } else {
                verifyEmail()
            }
        }
    }

    /**
     * Unregistering here stops events from reaching refreshSecurityPwdView, which calls
     * requireView, after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun isDialogStyle(): Boolean {
        return false
    }
}
