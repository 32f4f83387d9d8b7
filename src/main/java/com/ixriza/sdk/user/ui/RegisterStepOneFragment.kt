/*
 * Hosts the first registration step by switching between an email sub-fragment and a mobile
 * sub-fragment inside subContainer. The starting page and whether the user may switch come from
 * the arguments, or from which login types LoginTypeMananger reports as integrated. inflateStub
 * attaches both sub-fragments and shows the first page. Later page changes arrive through
 * emailViewModel and go to changePage. Each page change also rebuilds the shared loginTypes list
 * from getParties, so the icons below offer the other registration method plus any third-party
 * logins.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag
import com.ixriza.sdk.user.base.util.RouteUtil

class RegisterStepOneFragment : BaseRegisterFragment() {

    /**
     * 邮箱登录图标
     */
    private val emailLoginType by lazy {
        LoginTypeInfo(
            0f,
            platform = "email",
            bindTextRes = R.string.sdk_uc_bind_btn_email,
            loginTextRes = R.string.sdk_uc_login_btn_email,
            registerTextRes = R.string.sdk_uc_reg_btn_email,
            iconRes = R.drawable.uc_register_icon_email,
            unBindIconRes = R.drawable.uc_register_icon_email
        )
    }
    /**
     *  手机号登录图标
     */
    private val mobileLoginType by lazy {
        LoginTypeInfo(
            0f,
            platform = "mobile",
            bindTextRes = R.string.sdk_uc_bind_btn_mobile,
            loginTextRes = R.string.sdk_uc_login_btn_mobile,
            registerTextRes = R.string.sdk_uc_reg_btn_mobile,
            iconRes = R.drawable.uc_register_icon_mobile,
            unBindIconRes = R.drawable.uc_register_icon_mobile
        )
    }

    // 1 为邮箱注册页，2 为手机注册页
    private val firstFragment by lazy { arguments?.takeIf { it.containsKey("first_fragment_page") }?.getInt("first_fragment_page", 1) ?: if (LoginTypeMananger.hasEmailIntegrated()) 1 else 2 }

    /**
     * Without the argument, switching is allowed only when both email and mobile login are
     * integrated.
     */
    private val canChange by lazy { arguments?.takeIf { it.containsKey("inner_can_change") }?.getBoolean("inner_can_change", false) ?: (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) }

    override fun inflateStub() {

        vsStepOne?.inflate()
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            closeInput()

            showPreviousFromBackStack()

            finish()
        }

        emailViewModel.emailMobilePageChangeLiveData.observe(this, Observer {
            changePage(it)
        })

        thirdPartyViewModel.saveAutofillDialogToggleLiveData.observe(this, Observer {
            if (it.isCommit) {
                showSaveAutofillDialog()
            } else {
                cancelSaveAutofillDialog()
            }
        })

        // The same Bundle instance is given to both sub-fragments, so each receives the same
        // inner_can_change value.
        val firstFragmentBundle = Bundle().apply {
            putBoolean("inner_can_change", canChange)
        }

        val registerEmailStepOneFragment = RouteUtil.findOrCreateSubFragmentByTag(this, "register_email_step_one")
        registerEmailStepOneFragment?.arguments = firstFragmentBundle
        val registerMobileStepOneFragment = RouteUtil.findOrCreateSubFragmentByTag(this, "register_mobile_step_one")
        registerMobileStepOneFragment?.arguments = firstFragmentBundle

        // Only fragments not yet added are added. commitNow runs the transaction before returning,
        // so both are attached when changePage(firstFragment) below switches between them.
        childFragmentManager.beginTransaction().apply {
            registerEmailStepOneFragment?.let {
                if (!it.isAdded) {
                    add(R.id.subContainer, it, "register_email_step_one")
                }
            }
            registerMobileStepOneFragment?.let {
                if (!it.isAdded) {
                    add(R.id.subContainer, it, "register_mobile_step_one")
                }
            }
            commitNow()
        }

        changePage(firstFragment)
    }

    override fun initParties(): List<LoginTypeInfo> {
        val parties = getParties(firstFragment)
        // getParties is empty unless the screen is landscape, passport is integrated and canChange
        // holds; in every other case the base class list is used.
        return if (parties.isEmpty()) {
            super.initParties()
        } else {
            parties
        }
    }

    private fun changePage(page: Int) {
        closeInput()
        // A page other than 1 or 2 leaves visibility untouched, but the party list is still
        // recomputed below.
        when (page) {
            1 -> {
                showSubFragmentAndHideOthersByTag("register_email_step_one", "register_mobile_step_one")
            }
            2 -> {
                showSubFragmentAndHideOthersByTag("register_mobile_step_one", "register_email_step_one")
            }
        }
        val parties = getParties(page)
        // An empty result keeps the previous loginTypes, so the list is only replaced when there
        // is something to show.
        if (parties.isNotEmpty()) {
            loginTypes.clear()
            loginTypes.addAll(parties)
            rvThirdParty?.adapter?.notifyDataSetChanged()
        }
    }

    private fun getParties(flag: Int): List<LoginTypeInfo> {
        val parties = mutableListOf<LoginTypeInfo>()
        if (isLandscape() && hasPassportIntegrated && canChange) {
            // Each page offers the other method's icon: on the email page (1) the list is
            // [mobileLoginType, thirdParties...], and on the mobile page (2) it is
            // [emailLoginType, thirdParties...]. Any other flag yields only the third parties.
            when (flag) {
                1 -> {
                    parties.add(mobileLoginType)
                }
                2 -> {
                    parties.add(emailLoginType)
                }
            }
            if (LoginTypeMananger.hasThirdPartyIntegrated()) {
                parties.addAll(thirdParties)
            }
        }
        return parties
    }
}
