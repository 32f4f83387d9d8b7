/*
 * Extension helpers for fragments and dialog fragments that manage fragment transactions, system
 * bar flags, autofill prompts and routing to password-reset screens. finish removes this fragment
 * and pops the back stack, then gives focus to the BaseUCFragment listed just before it.
 * showPreviousFromBackStack re-shows a hidden fragment beneath the top entry. The reset helpers
 * choose between a selector dialog and a direct RouteUtil route, based on LoginTypeMananger
 * integrations and, for the AccountInfo variants, on the stored email and mobile. The transaction,
 * system UI and autofill helpers catch exceptions and print or log them instead of throwing.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.UCCommonServicesFragment
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment

/**
 * fragment出栈
 */
fun Fragment.finish() {
    // The close transition is set only when FragmentAnimationUtil allows animation for this
    // activity and tag; popBackStack then pops whatever entry is on top of the stack.
    try {
        val manager = requireFragmentManager()
        val transaction = manager.beginTransaction()
        if (FragmentAnimationUtil.isAddTransitAnimation(requireActivity(), tag)) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        transaction.remove(this).commit()
        requireFragmentManager().popBackStack()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    //将 fragment栈中的上一个BaseUCFragment 重新设置焦点
    try {
        // This second try runs even if the first failed. Because commit is asynchronous, the list
        // may still hold this fragment, so it is scanned from newest to oldest. Example: fragments
        // [A, B, C] with this tag on C gives B the focus, if B is a BaseUCFragment. A match at
        // index 0 gets null from getOrNull(-1), so nothing is focused.
        val fm = requireFragmentManager()
        val fragments = fm.fragments
        if (fragments.isNotEmpty()) {
            for (index in (fragments.size - 1) downTo 0) {
                val fragment = fragments[index] //依次取出
                if (fragment.tag == tag) { //此处该tag是指将要删除的Fragment的Tag
                    val previous = fragments.getOrNull(index - 1) //查找该fragment前一个BaseUCFragment
                    if (previous is BaseUCFragment) {
                        previous.requestFocus()
                        break
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * 隐藏fragment
 */
fun Fragment.hide() {
    try {
        // A hidden fragment stays added, so showPreviousFromBackStack can show it again later.
        requireFragmentManager().beginTransaction().hide(this).commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * 显示上一个可用fragment
 */
fun Fragment.showPreviousFromBackStack() {
    try {
        // At least two entries are needed: the top one for this fragment and one beneath it.
        if (requireFragmentManager().backStackEntryCount < 2) {
            return
        }

        val currentEntry =
            requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 1)
        // This acts only when back stack entries are named with their fragment's tag. Example:
        // entries [login, register] with this tag "register" lead to the fragment tagged "login".
        if (currentEntry == null || currentEntry.name == null || currentEntry.name != tag) {
            return
        }

        val previousEntry =
            requireFragmentManager().getBackStackEntryAt(requireFragmentManager().backStackEntryCount - 2)
        val previousTag = previousEntry.name

        if (previousTag.isNullOrEmpty()) {
            return
        }

        val previousFragment = requireFragmentManager().findFragmentByTag(previousTag)
        // Only a fragment that exists and is hidden is shown; a visible one is left unchanged.
        if (previousFragment != null && previousFragment.isHidden) {
            requireFragmentManager().beginTransaction().show(previousFragment).commit()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


fun Fragment.closeInput() {
    try {
        // This does nothing when the fragment has no activity, and any failure is silently
        // ignored.
        if (activity?.window != null) {
            AppUtil.closeInputMethod(requireActivity().window.decorView)
        }
    } catch (e: java.lang.Exception) {
    }
}

/**
 *  隐藏导航栏
 */
fun Fragment.hideNavigation() {
    // Immersive sticky mode hides both the status and navigation bars. A swipe shows them only
    // briefly.
    try {
        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showNavigation() {
    try {
        // The navigation bar background view may be missing, which the safe call tolerates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().findViewById<View>(android.R.id.navigationBarBackground)?.visibility =
                View.VISIBLE
        }
        // These flags keep fullscreen and the stable layout but drop HIDE_NAVIGATION and
        // IMMERSIVE_STICKY, so the navigation bar shows while content still lays out behind it.
        // They are set on the decor view and on this fragment's own view.
        val option: Int =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        val decorView = requireActivity().window.decorView
        decorView.systemUiVisibility = option
        view?.systemUiVisibility = option
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

/**
 * 根据id查找viewById
 */
fun <T : View> Fragment.findView(id: Int): T? {
    // This returns null when the view is not created yet or the id is absent; the lookup runs
    // twice.
    return if (view != null && view?.findViewById<T>(id) != null) {
        view!!.findViewById(id)
    } else null
}

/**
 * 检查当前网络是否可用
 */
fun Fragment.isNetworkConnected(): Boolean {
    // This shows a short toast and returns false when offline. It requires an attached activity,
    // because requireActivity throws otherwise.
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(requireActivity(), getStringById(R.string.sdk_hint_no_signal))
        return false
    }
    return true
}

/**
 * 跳转重置密码页面
 */
fun Fragment.showResetPassword(bundle: Bundle) {
    // Only the selector path is throttled under the "resetPassword" key. The direct routes open on
    // every call, and with neither login type integrated nothing happens.
    if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick("resetPassword")) {
            return
        }
        UCResetPwdSelectorFragment.show(requireActivity(), false) {
            when (it) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                    RouteUtil.open(requireActivity(), "email_reset_pwd", bundle)
                }
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                    RouteUtil.open(
                        requireActivity(),
                        "mobile_reset_pwd",
                        bundle
                    )
                }
                else -> {
                }
            }
        }

    } else if (LoginTypeMananger.hasEmailIntegrated()) {
        RouteUtil.open(requireActivity(), "email_reset_pwd", bundle)
    } else if (LoginTypeMananger.hasMobileIntegrated()) {
        RouteUtil.open(requireActivity(), "mobile_reset_pwd", bundle)
    }
}


/**
 * 跳转到重置密码界面 如果没有任何integrated则直接跳转到 服务中心
 */
fun Fragment.showResetFromModifyPassword(accountInfo: AccountInfo) {
    // Unlike showResetPassword, each route here also needs a non-empty address in AccountInfo.
    // Example: both types integrated, email set and mobile null leads straight to the email route.
    // The bundle marks the input as not editable.
    val args = Bundle()
    args.putBoolean("input_can_editable", false)
    if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick("resetPassword")) {
            return
        }
        UCResetPwdSelectorFragment.show(requireActivity(), false) {
            when (it) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                    RouteUtil.open(requireActivity(), "email_reset_pwd", args)
                }
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                    RouteUtil.open(
                        requireActivity(),
                        "mobile_reset_pwd",
                        args
                    )
                }
                else -> {
                }
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), "email_reset_pwd", args)
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), "mobile_reset_pwd", args)
    } else {
        // The default hint covers both email and mobile; it switches to the email-only hint when
        // mobile login is not integrated. The dialog's callback opens the issues page.
        var hintMessage = getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint)
        if (!LoginTypeMananger.hasMobileIntegrated()) {
            hintMessage = getStringById(R.string.sdk_uc_unVerifyEmail_hint)
        }
        UCCommonServicesFragment.show(hintMessage, false, requireActivity()) {
            showFAQForCloseSecurityPwd()
        }
    }
}

/**
 * 跳转到重置密码界面 如果没有任何integrated则直接跳转到 服务中心
 */
fun Fragment.showResetSecurityPassword(accountInfo: AccountInfo) {
    // The decision matches showResetFromModifyPassword, but it routes to the security-password
    // screens with an empty bundle.
    val args = Bundle()
    if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick("resetPassword")) {
            return
        }
        UCResetPwdSelectorFragment.show(requireActivity(), false) {
            when (it) {
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_EMAIL -> {
                    RouteUtil.open(
                        requireActivity(),
                        "reset_security_pwd_by_email",
                        args
                    )
                }
                UCResetPwdSelectorFragment.UCResetMode.RESET_FROM_MOBILE -> {
                    RouteUtil.open(
                        requireActivity(),
                        "reset_security_pwd_by_mobile",
                        args
                    )
                }
                else -> {
                }
            }
        }
    } else if (LoginTypeMananger.hasEmailIntegrated() && !accountInfo.email.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), "reset_security_pwd_by_email", args)
    } else if (LoginTypeMananger.hasMobileIntegrated() && !accountInfo.mobile.isNullOrEmpty()) {
        RouteUtil.open(requireActivity(), "reset_security_pwd_by_mobile", args)
    } else {
        var hintMessage = getStringById(R.string.sdk_uc_unVerifyEmail_unBoundMobile_hint)
        if (!LoginTypeMananger.hasMobileIntegrated()) {
            hintMessage = getStringById(R.string.sdk_uc_unVerifyEmail_hint)
        }
        UCCommonServicesFragment.show(hintMessage, false, requireActivity()) {
            showFAQForCloseSecurityPwd()
        }
    }
}

fun Fragment.showSubFragmentAndHideOthersByTag(showTag: String, vararg hideTag: String) {
    // This works on the child fragment manager and returns unchanged if showTag is not found.
    // Missing hide tags are skipped, and all changes commit in one transaction.
    var fragment = childFragmentManager.findFragmentByTag(showTag)
    if (fragment == null) {
        return
    }
    childFragmentManager.beginTransaction().apply {
        show(fragment!!)
        for (ht in hideTag) {
            fragment = childFragmentManager.findFragmentByTag(ht)
            if (fragment != null) {
                hide(fragment!!)
            }
        }
    }.commit()
}

fun Fragment.showSaveAutofillDialog() {
    // On API 26 and above, commit asks the autofill framework to save the current context, which
    // can prompt the save dialog; cancelSaveAutofillDialog discards the context instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if ((autofillManager?.isEnabled == true)) {
                autofillManager.commit()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

fun Fragment.cancelSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if ((autofillManager?.isEnabled == true)) {
                autofillManager.cancel()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}


fun DialogFragment.fullScreen() {
    try {
        // These are the same immersive flags as hideNavigation, applied to the dialog's window;
        // nothing happens while the dialog or its window is null.
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * 关闭二次验证码 点击faq按钮 打开问题页面
 */
fun Fragment.showFAQForCloseSecurityPwd() {
    // Throttling under its own "closeSecurityPwd" key stops repeated taps from opening the issues
    // page more than once; it opens with the "securityCode" category.
    if (ThrottlerFastClicksHelper.isEffectiveClick("closeSecurityPwd")) {
        SocialProvider.openMyIssues(
            requireActivity(),
            "securityCode"
        )
    }
}
