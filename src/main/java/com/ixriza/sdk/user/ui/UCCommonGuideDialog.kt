/*
 * show is the only way in. It puts the layout id in the arguments, sets cancelable and the
 * listener, and adds the dialog under a fixed tag; onCreateView then inflates that layout. The
 * listener lives only in a field, so a dialog rebuilt by the fragment manager has none.
 */
package com.ixriza.sdk.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/**
 * A guide over the game: the layout given, whose btnConfirm closes it; the listener hears when it
 * has gone.
 */
class UCCommonGuideDialog : DialogFragment() {
    private var listener: GuidDismissListener? = null

    interface GuidDismissListener {
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is set in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(KEY_LAYOUT), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A layout without btnConfirm gets no close button; the safe call skips it.
        view.findViewById<View>(R.id.btnConfirm)?.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
        // Cleared after the call, so a later onDismiss does not notify a second time.
        listener = null
    }

    companion object {
        private const val KEY_LAYOUT = "layout"

        @JvmStatic
        fun show(activity: FragmentActivity, cancelable: Boolean, @LayoutRes layout: Int, listener: GuidDismissListener?) {
            val dialog = UCCommonGuideDialog()
            dialog.arguments = Bundle().apply { putInt(KEY_LAYOUT, layout) }
            dialog.isCancelable = cancelable
            dialog.listener = listener
            dialog.show(activity.supportFragmentManager, "UCCommonGuideDialog")
        }
    }
}
