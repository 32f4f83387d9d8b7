/*
 * Hosts two child fragments, tagged "bind_email_1" and "bind_mobile_1", in subContainer and shows
 * one at a time for binding an email or mobile number to the account. setup adds both children
 * once, gives them an "inner_can_change" flag, and then shows the page chosen by firstFragment.
 * Later page switches come from emailMobilePageChangeLiveData, and a true value on
 * mobileBindLiveData closes the screen.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag

internal class BindStepOneFragment : BaseEmailFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_container
    }

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        // Only a true value finishes the screen; false is ignored.
        mobileViewModel.mobileBindLiveData.observe(this, Observer { if (it) finish() })
        emailViewModel.emailMobilePageChangeLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(page: Int) {
                changePage(page)
            }
        })
        // The same Bundle object becomes the arguments of both children.
        val bundle = Bundle()
        bundle.putBoolean("inner_can_change", canChange)
        var emailFragment = RouteUtil.findOrCreateSubFragmentByTag(this, "bind_email_1")
        emailFragment?.arguments = bundle
        var mobileFragment = RouteUtil.findOrCreateSubFragmentByTag(this, "bind_mobile_1")
        mobileFragment?.arguments = bundle
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // Children that are already added are skipped, so a fragment found by tag is not added a
        // second time.
        if (emailFragment != null && !emailFragment.isAdded) {
            fragmentTransaction.add(R.id.subContainer, emailFragment, "bind_email_1")
        }
        if (mobileFragment != null && !mobileFragment.isAdded) {
            fragmentTransaction.add(R.id.subContainer, mobileFragment, "bind_mobile_1")
        }
        // commitNow attaches the children right away, before changePage looks them up by tag.
        fragmentTransaction.commitNow()
        changePage(firstFragment)
    }

    /**
     * True only when both login types are integrated and the account has bound neither; a null
     * accountInfo counts as not bound because of the != true checks.
     */
    private val canChange by lazy {
        LoginTypeMananger.hasEmailIntegrated()
                && LoginTypeMananger.hasMobileIntegrated()
                && accountInfo?.hasBoundEmail() != true
                && accountInfo?.hasBoundMobile() != true
    }

    // 1: email page, 2: mobile page
    private val firstFragment by lazy {
        // An explicit "first_fragment_page" argument wins; otherwise the email page (1) is used if
        // email is integrated, else the mobile page (2).
        if(arguments?.containsKey("first_fragment_page") == true) {
            arguments!!.getInt("first_fragment_page", 1)
        } else {
            if(LoginTypeMananger.hasEmailIntegrated()) {
                1
            } else {
                2
            }
        }
    }

    private fun changePage(flag: Int) {
        closeInput(this)
        // Any flag other than 1 or 2 leaves the visible page unchanged, though the input is still
        // closed.
        when (flag) {
            1 -> {
                showSubFragmentAndHideOthersByTag(this, "bind_email_1", "bind_mobile_1")
            }
            2 -> {
                showSubFragmentAndHideOthersByTag(this, "bind_mobile_1", "bind_email_1")
            }
        }
    }
}
