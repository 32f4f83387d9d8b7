/*
 * Shows a full-screen masked panel with one text message, a confirm button and a close icon,
 * placed over the current activity's content. The companion show() copies the text, cancel flag
 * and callback into fields and adds the fragment with a back-stack entry; setup() then wires the
 * views from those fields. Only the confirm button runs the callback, while the close icon and,
 * when cancelable, a tap outside the panel dismiss it without calling back.
 */
package com.ixriza.sdk.user.ui

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack

class UCCommonServicesFragment : BaseUCFragment() {

    /**
     * Invoked only from closeDialog, after finish, so only the confirm button triggers it.
     */
    private var listener: (() -> Unit)? = null

    private var contentText: String? = null

    private var fragmentSource: String? = null

    /**
     * When false, outside taps do nothing and only the buttons leave the panel.
     */
    private var isCancelable = true

    companion object {

        @JvmStatic
        fun show(
            text: String, cancelable: Boolean, activity: FragmentActivity, listener: (() -> Unit)? = null
        ) {
            val  fragment = UCCommonServicesFragment()
            fragment.isCancelable=cancelable
            fragment.contentText=text
            fragment.listener=listener
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(android.R.id.content, fragment, "show_common_services")
                .addToBackStack("show_common_services")
                .commit()
        }
    }

    override fun layoutId(): Int {
        return R.layout.uc_common_services_dialog
    }

    override fun setup() {
        fragmentSource = arguments?.getString("key_fragment_source")
        mRootView?.setBackgroundColor(resources.getColor(R.color.uc_login_dialog_mask_bg_color))
        // Clearing the container background lets the mask colour set on the root show across the
        // whole screen.
        requireView().findViewById<LinearLayout>(R.id.llContent)?.setBackgroundResource(0)

        hideHeader()

        // With null text the layout's own default text stays in place.
        contentText?.let {
            requireView().findViewById<TextView>(R.id.tvContent).text = it
        }
        requireView().findViewById<Button>(R.id.btnConfirm)?.setOnClickListener {
            closeDialog()
        }

        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            showPreviousFromBackStack(this)
            finish(this)
        }

        // Consume touches on the inner panel so they don't reach the cancelable outer area
        requireView().findViewById<LinearLayout>(R.id.llSubContent)?.setOnTouchListener { v, _ ->
            v.performClick()
            return@setOnTouchListener true
        }

        // llContent fills the screen after resetDimension, so a click here is a tap outside the
        // inner panel.
        requireView().findViewById<LinearLayout>(R.id.llContent)?.setOnClickListener {
            if (isCancelable) {
                showPreviousFromBackStack(this)
                finish(this)
            }
        }
    }

    override fun isDialogStyle(): Boolean {
        return true
    }

    /**
     * The back key is only logged, so it never closes this panel.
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
    }
    /**
     * Finishes first, then notifies, then restores the previous fragment.
     */
    private fun closeDialog() {
        finish(this)
        listener?.invoke()
        showPreviousFromBackStack(this)
    }
}
