/*
 * Shows a full-screen masked panel that lets the user pick email or mobile for a password reset
 * and reports the pick as a UCResetMode to the callback given to show(). show() copies the cancel
 * flag and callback into fields and adds the fragment over android.R.id.content with a back-stack
 * entry. setup() wires the two choice rows, the close icon and the outside tap, while
 * resetDimension sizes the inner panel as a fraction of screen width depending on orientation.
 */
package com.ixriza.sdk.user.ui

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack

class UCResetPwdSelectorFragment: BaseUCFragment() {

    /**
     * rlEmail reports RESET_FROM_EMAIL and rlMobile reports RESET_FROM_MOBILE.
     */
    enum class UCResetMode {
        RESET_FROM_EMAIL,
        RESET_FROM_MOBILE
    }

    /**
     * Invoked only by the two choice rows; the close icon and outside tap never call it.
     */
    private var listener: ((UCResetMode) -> Unit)? = null

    private var fragmentSource: String? = null

    /**
     * When false, outside taps are ignored and only the close icon or a choice row removes the
     * panel.
     */
    private var isCancelable = true

    override fun layoutId(): Int {
        return R.layout.uc_reset_pwd_selector_dialog
    }

    override fun setup() {
        fragmentSource = arguments?.getString("key_fragment_source")
        mRootView?.setBackgroundColor(resources.getColor(R.color.uc_login_dialog_mask_bg_color))
        requireView().findViewById<LinearLayout>(R.id.llContent)?.setBackgroundResource(0)

        hideHeader()

        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            closeDialog()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.setOnClickListener {
            // Unlike closeDialog, a choice does not restore the previous fragment before handing
            // control to the callback.
            finish(this)
            listener?.invoke(UCResetMode.RESET_FROM_EMAIL)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlMobile)?.setOnClickListener {
            finish(this)
            listener?.invoke(UCResetMode.RESET_FROM_MOBILE)
        }

        // Consuming touches on the inner panel keeps them from reaching the outside-tap click
        // handler on llContent.
        requireView().findViewById<LinearLayout>(R.id.llSubContent)?.setOnTouchListener { v, _ ->
            v.performClick()
            return@setOnTouchListener true
        }

        // llContent spans the screen after resetDimension, so this click is a tap outside the
        // inner panel.
        requireView().findViewById<LinearLayout>(R.id.llContent)?.setOnClickListener {
            if (isCancelable) {
                closeDialog()
            }
        }
    }

    override fun isDialogStyle(): Boolean {
        return true
    }

    /**
     * The back key is only logged, so the panel stays open.
     */
    override fun handleBackPressed() {
        LogUtil.d("弹窗拦截返回键，禁止关闭弹窗")
    }

    override fun resetDimension() {
        requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // The inner panel's height follows its content, and its width is 41% of screen width in
        // landscape and 71% in portrait.
        if (isLandscape(this)) {
            requireView().findViewById<LinearLayout>(R.id.llSubContent)?.layoutParams?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            requireView().findViewById<LinearLayout>(R.id.llSubContent)?.layoutParams?.apply {
                // Example: a screen width of 2340 gives (2340 * 0.41).toInt() = 959, truncated
                // from 959.4 rather than rounded.
                width = (getScreenWidth(requireActivity()) * 0.41).toInt()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSubContent)?.layoutParams?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            requireView().findViewById<LinearLayout>(R.id.llSubContent)?.layoutParams?.apply {
                // Example: a screen width of 1080 gives 766.8, truncated to 766.
                width = (getScreenWidth(requireActivity()) * 0.71).toInt()
            }
        }
    }
    /**
     * Restores the previous fragment first and then finishes; the close icon and outside tap both
     * come through here.
     */
    private fun closeDialog() {
        showPreviousFromBackStack(this)
        finish(this)
    }
    companion object {
        @JvmStatic
        fun show(
            activity: FragmentActivity,
            cancelable: Boolean,
            listener: ((UCResetMode) -> Unit)? = null
        ) {
            val fragment = UCResetPwdSelectorFragment()
            fragment.isCancelable=cancelable
            fragment.listener=listener
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(android.R.id.content, fragment, "reset_password_selector")
                .addToBackStack("reset_password_selector")
                .commit()
        }
    }
}
