/*
 * Routes string tags to user-screen fragments and shows them. The shared state is a mutable map
 * from tag to fragment class: the built-in routes fill it at start, registerRoute can add or
 * replace entries, and every open path looks the tag up and builds a new instance by reflection.
 * With a FragmentActivity, open adds or replaces the fragment over the activity's content view.
 * Otherwise it sends the tag and bundle to UCProxyActivity. The sub-fragment helpers do the same
 * lookup inside a fragment's child manager, reusing a child that already has the tag.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.user.ui.AccountSettingFragment
import com.ixriza.sdk.user.ui.BindEmailStepOneFragment
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.BindMobileStepOneFragment
import com.ixriza.sdk.user.ui.BindMobileStepTwoFragment
import com.ixriza.sdk.user.ui.BindStepOneFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.CountryMobileAreaCodePickerFragment
import com.ixriza.sdk.user.ui.LoginDialogFragment
import com.ixriza.sdk.user.ui.LoginFragment
import com.ixriza.sdk.user.ui.ModifyEmailPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepOneFragment
import com.ixriza.sdk.user.ui.RegisterEmailStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepOneFragment
import com.ixriza.sdk.user.ui.RegisterMobileStepTwoFragment
import com.ixriza.sdk.user.ui.RegisterStepOneFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.SetSecurityPwdFragment
import com.ixriza.sdk.user.ui.SubLoginFragment
import com.ixriza.sdk.user.ui.UCCommonServicesFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment

import kotlin.jvm.JvmStatic

object RouteUtil {

    /**
     * Intent extra keys under which open puts the route tag and the argument bundle for
     * UCProxyActivity.
     */
    const val KEY_TAG = "tag"
    const val KEY_EXTRA = "extra"

    /**
     * Route tags; each one is the routeMap key, the fragment transaction tag, the back stack name
     * and the throttling key in open.
     */
    const val LOGIN_FRAGMENT = "login"
    const val LOGIN_DIALOG_FRAGMENT = "login_dialog"
    const val SUB_LOGIN_FRAGMENT = "sub_login"
    const val REGISTER_STEP_ONE_FRAGMENT = "register_step_one"
    const val REGISTER_EMAIL_STEP_ONE_FRAGMENT = "register_email_step_one"
    const val REGISTER_EMAIL_STEP_TWO_FRAGMENT = "register_email_step_two"
    const val BIND_STEP_ONE_FRAGMENT = "bind_step_one"
    const val BIND_EMAIL_STEP_ONE_FRAGMENT = "bind_email_1"
    const val BIND_EMAIL_STEP_TWO_FRAGMENT = "bind_email_2"
    const val VERIFY_EMAIL_FRAGMENT = "verify_email"
    const val USER_CENTER_FRAGMENT = "usercenter"
    const val SECURITY_PWD_CLOSE_FRAGMENT = "close_security_pwd"
    const val SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT = "close_security_pwd_by_email"
    const val SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT = "close_security_pwd_by_mobile"
    const val SECURITY_PWD_VERIFY_FRAGMENT = "verify_security_pwd"
    const val SECURITY_PWD_SET_FRAGMENT = "set_security_pwd"
    const val SECURITY_PWD_MODIFY_FRAGMENT = "modify_security_pwd"
    const val BIND_FRAGMENT = "bind"
    const val ACCOUNT_SETTING_FRAGMENT = "account_setting"
    const val EMAIL_MODIFY_PWD_FRAGMENT = "email_modify_pwd"
    const val EMAIL_RESET_PWD_FRAGMENT = "email_reset_pwd"
    const val MOBILE_RESET_PWD_FRAGMENT = "mobile_reset_pwd"
    const val REGISTER_MOBILE_STEP_TWO_FRAGMENT = "register_mobile_step_two"
    const val BIND_MOBILE_STEP_TWO_FRAGMENT = "bind_mobile_2"
    const val COUNTRY_AREA_CODE_PICKER_FRAGMENT = "country_area_code_picker"
    const val REGISTER_MOBILE_STEP_ONE_FRAGMENT = "register_mobile_step_one"
    const val BIND_MOBILE_STEP_ONE_FRAGMENT = "bind_mobile_1"
    const val SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT = "reset_security_pwd_by_email"
    const val SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT = "reset_security_pwd_by_mobile"
    const val RESET_PASSWORD_SELECTOR_FRAGMENT = "reset_password_selector"
    const val COMMON_SERVICES_FRAGMENT = "show_common_services"

    /**
     * Classes here are built with newInstance, so each needs a public no-argument constructor. A
     * tag missing from the map makes every lookup return null, and the open calls then do nothing.
     */
    private val routeMap: MutableMap<String, Class<out Fragment>> = mutableMapOf(
        LOGIN_FRAGMENT to LoginFragment::class.java,
        LOGIN_DIALOG_FRAGMENT to LoginDialogFragment::class.java,
        SUB_LOGIN_FRAGMENT to SubLoginFragment::class.java,
        REGISTER_STEP_ONE_FRAGMENT to RegisterStepOneFragment::class.java,
        REGISTER_EMAIL_STEP_ONE_FRAGMENT to RegisterEmailStepOneFragment::class.java,
        REGISTER_EMAIL_STEP_TWO_FRAGMENT to RegisterEmailStepTwoFragment::class.java,
        BIND_STEP_ONE_FRAGMENT to BindStepOneFragment::class.java,
        BIND_EMAIL_STEP_TWO_FRAGMENT to BindEmailStepTwoFragment::class.java,
        VERIFY_EMAIL_FRAGMENT to VerifyEmailFragment::class.java,
        BIND_FRAGMENT to BindFragment::class.java,
        USER_CENTER_FRAGMENT to UserCenterFragment::class.java,
        SECURITY_PWD_CLOSE_FRAGMENT to CloseSecurityPwdFragment::class.java,
        SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT to CloseSecurityPwdByEmailFragment::class.java,
        SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT to CloseSecurityPwdByMobileFragment::class.java,
        SECURITY_PWD_VERIFY_FRAGMENT to VerifySecurityPwdFragment::class.java,
        SECURITY_PWD_SET_FRAGMENT to SetSecurityPwdFragment::class.java,
        SECURITY_PWD_MODIFY_FRAGMENT to ModifySecurityPwdFragment::class.java,
        ACCOUNT_SETTING_FRAGMENT to AccountSettingFragment::class.java,
        EMAIL_MODIFY_PWD_FRAGMENT to ModifyEmailPwdFragment::class.java,
        EMAIL_RESET_PWD_FRAGMENT to ResetEmailPwdFragment::class.java,
        REGISTER_MOBILE_STEP_TWO_FRAGMENT to RegisterMobileStepTwoFragment::class.java,
        BIND_MOBILE_STEP_TWO_FRAGMENT to BindMobileStepTwoFragment::class.java,
        MOBILE_RESET_PWD_FRAGMENT to ResetMobilePwdFragment::class.java,
        COUNTRY_AREA_CODE_PICKER_FRAGMENT to CountryMobileAreaCodePickerFragment::class.java,
        REGISTER_MOBILE_STEP_ONE_FRAGMENT to RegisterMobileStepOneFragment::class.java,
        BIND_MOBILE_STEP_ONE_FRAGMENT to BindMobileStepOneFragment::class.java,
        BIND_EMAIL_STEP_ONE_FRAGMENT to BindEmailStepOneFragment::class.java,
        SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT to ResetSecurityPwdByEmailFragment::class.java,
        SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT to ResetSecurityPwdByMobileFragment::class.java,
        RESET_PASSWORD_SELECTOR_FRAGMENT to UCResetPwdSelectorFragment::class.java,
        COMMON_SERVICES_FRAGMENT to UCCommonServicesFragment::class.java,

        )


    /**
     * A tag already present, whether built in or registered earlier, is overwritten, so the last
     * registration wins.
     */
    @JvmStatic
    fun <T : Fragment> registerRoute(tag: String, cls: Class<T>) {
        routeMap[tag] = cls
    }

    @JvmStatic
    fun open(context: Context, tag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        // only the screen's own open is throttled, not the hop through UCProxyActivity
        if (isAdd && context is FragmentActivity && !ThrottlerFastClicksHelper.isEffectiveClick(tag)) {
            // A call that ThrottlerFastClicksHelper rejects for this tag returns before any
            // fragment is built.
            return
        }
        if (context is FragmentActivity) {
            val fm = context.supportFragmentManager
            val cls = routeMap[tag]
            // A fresh instance is created on every call; an unregistered tag leaves fragment null
            // and the call ends silently.
            val fragment = cls?.newInstance()
            if (null != fragment) {
                // The bundle becomes the fragment's arguments as given; null means no arguments.
                fragment.arguments = bundle
                val transaction = fm.beginTransaction()
                if (FragmentAnimationUtil.isAddTransitAnimation(context, tag)) {
                    // The fragment's animation hooks receive this open transit, and it is the
                    // value FragmentAnimationUtil's create methods match to choose a slide. Tags
                    // that class does not animate get no transition.
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                }
                if (isAdd) {
                    if (!fragment.isAdded) {
                        // The fragment is added on top of the activity content and put on the back
                        // stack under its tag, so back pops it and reveals the screen beneath.
                        transaction.add(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
                    } else {
                        transaction.show(fragment).commit()
                    }
                } else {
                    // Replace removes whatever sits in the content view before adding this
                    // fragment, and the back stack entry lets back restore it.
                    transaction.replace(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
                }
            }
        } else {
            // Without a FragmentActivity, the tag and bundle go on an intent for UCProxyActivity
            // under KEY_TAG and KEY_EXTRA; this path skips the throttle check.
            val intent = Intent(context, UCProxyActivity::class.java)
            intent.putExtra(KEY_TAG, tag)
            intent.putExtra(KEY_EXTRA, bundle)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity, such as the
                // application context, requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun openSubFragment(fragment: Fragment, tag: String, containerId: Int) {
        val childFragmentManager = fragment.childFragmentManager
        // An existing child with this tag is reused so its state survives; a new one is built from
        // the map only when none exists.
        var subFragment = childFragmentManager.findFragmentByTag(tag)
        if (null == subFragment) {
            val cls = routeMap[tag]
            subFragment = cls?.newInstance()
        }
        if (null != subFragment) {
            // Replace swaps out whatever child is in containerId without adding to the back stack,
            // so back does not return to the previous child.
            childFragmentManager.beginTransaction().replace(containerId, subFragment, tag).commit()
        }
    }

    /**
     * Does the same lookup as openSubFragment but runs no transaction, leaving the caller to
     * attach the result. It returns null for an unregistered tag with no existing child.
     */
    internal fun findOrCreateSubFragmentByTag(fragment: Fragment, tag: String): Fragment? {
        var subFragment = fragment.childFragmentManager.findFragmentByTag(tag)
        if (null == subFragment) {
            val cls = routeMap[tag]
            subFragment = cls?.newInstance()
        }
        return subFragment
    }
}
