/*
 * setup lays out the screen once for the current orientation, observes syncAccountInfoLiveData and
 * draws the account. onAccountInfoChanged redraws it later through the same showAccount. A resync
 * calls thirdPartyViewModel.getUserInfo with the current user id, tagged with this screen's route.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape

/**
 * The user center: the account (name and id) and its account settings entry, with a red dot while
 * an email or mobile number is unbound or the email unverified. In landscape the account settings
 * (account_setting) show beside it; in portrait the entry opens them. When the settings ask for a
 * resync (a verification mail was sent), the account is read from the server again.
 */
class UserCenterFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_user_center_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_user_center_title))
        if (isLandscape()) {
            // The menu and the settings share the row by weight, each with width 0 so the weights
            // decide: the menu takes 1 part and the settings 2, which gives the settings two
            // thirds of the width.
            requireView().findViewById<LinearLayout>(R.id.llUserCenter).orientation = LinearLayout.HORIZONTAL
            requireView().findViewById<LinearLayout>(R.id.llMenu).layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            requireView().findViewById<FrameLayout>(R.id.flSubContainer).apply {
                visibility = View.VISIBLE
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f)
            }
            // The arrow is hidden because the settings already show in flSubContainer instead of
            // opening from the row.
            requireView().findViewById<ImageView>(R.id.ivAccountArrow).visibility = View.GONE
            RouteUtil.openSubFragment(this, RouteUtil.ACCOUNT_SETTING_FRAGMENT, R.id.flSubContainer)
        } else {
            requireView().findViewById<View>(R.id.rlAccountSetting).setOnClickListener {
                RouteUtil.open(requireActivity(), RouteUtil.ACCOUNT_SETTING_FRAGMENT)
            }
        }
        emailViewModel.syncAccountInfoLiveData.observe(this, Observer {
            if (it) {
                thirdPartyViewModel.getUserInfo(accountInfo?.userId, RouteUtil.USER_CENTER_FRAGMENT)
            }
        })
        showAccount(accountInfo)
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        // showAccount uses requireView, which throws without a view, so a change that arrives
        // while there is no view is skipped.
        if (view != null) {
            showAccount(accountInfo)
        }
    }

    private fun showAccount(account: AccountInfo?) {
        val name = when {
            account == null -> ""
            !account.name.isNullOrEmpty() -> account.name
            // With no name, the mobile number is shown after its area code. A missing area code
            // leaves a leading space that trim removes: "+1" and "12345" give "+1 12345", and null
            // with "12345" gives "12345".
            !account.mobile.isNullOrEmpty() -> "${account.areaCode.orEmpty()} ${account.mobile}".trim()
            else -> getStringById(R.string.sdk_uc_guest_name)
        }
        requireView().findViewById<TextView>(R.id.tvUserName).text = name
        requireView().findViewById<TextView>(R.id.tvUserId).text =
            StringUtil.documentReplace(getStringById(R.string.sdk_uc_user_id_label), account?.userId.orEmpty())
        // && binds tighter than ||, so the dot shows when email is integrated but unverified, or
        // when mobile is integrated but unbound. A null account never shows it.
        val needsBinding = account != null && (LoginTypeMananger.hasEmailIntegrated() && !account.hasEmailVerified()
                || LoginTypeMananger.hasMobileIntegrated() && !account.hasBoundMobile())
        requireView().findViewById<ImageView>(R.id.ivAccountRedDot).visibility =
            if (needsBinding) View.VISIBLE else View.INVISIBLE
    }
}
