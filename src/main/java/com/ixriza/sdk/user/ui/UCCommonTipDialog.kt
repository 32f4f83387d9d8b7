/*
 * Builds a small tip dialog with an optional title, a message and up to two buttons. Callers set
 * texts and callbacks through the setters and then call show(); initDatas() reads those fields
 * once when the view is created, so setter calls after that point do not change what is shown. A
 * button whose text is null or empty is hidden, and each visible button dismisses the dialog
 * before running its own callback. The dismiss callback runs from onDismiss whichever way the
 * dialog closes.
 */
package com.ixriza.sdk.user.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

class UCCommonTipDialog : BaseDialogFragment() {

    private var title: String? = null

    /**
     * Visibility is set independently of the title text: setTitle(false, "Notice") stores the text
     * but keeps the title hidden.
     */
    private var showTitle = false

    private var message: String? = null

    private var positiveBtnText: String? = null

    private var onPositiveButtonClickListener: OnPositiveButtonClickListener? = null

    private var negativeBtnText: String? = null

    private var onNegativeButtonClickListener: OnNegativeButtonClickListener? = null

    private var onDismissListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the platform title bar, leaving only the layout's own tvTitle.
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uc_common_tip_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initDatas()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also fires after the dismissals started by either button, so a caller setting both a
        // button listener and this one gets two calls for one click.
        onDismissListener?.invoke()
    }

    private fun initDatas() {
        requireView().findViewById<TextView>(R.id.tvTitle)?.text=title
        requireView().findViewById<TextView>(R.id.tvTitle)?.visibility = if (showTitle) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvContent)?.text=message

        // TextUtils.isEmpty treats null and "" alike, so setPositiveBtnText(null, listener) hides
        // the confirm button and that listener is never reached.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            requireView().findViewById<Button>(R.id.btnConfirm)?.visibility= View.VISIBLE
            requireView().findViewById<Button>(R.id.btnConfirm)?.text= positiveBtnText
            requireView().findViewById<Button>(R.id.btnConfirm)?.setOnClickListener {
                // dismiss() is requested before the callback runs, so the callback sees a dialog
                // that is already closing.
                dismiss()
                onPositiveButtonClickListener?.onClick(it)
            }
        } else {
            requireView().findViewById<Button>(R.id.btnConfirm)?.visibility= View.GONE
        }

        // Same rule as the confirm button: empty or null text hides the cancel button entirely.
        if (!TextUtils.isEmpty(negativeBtnText)) {
            requireView().findViewById<Button>(R.id.btnCancel)?.visibility= View.VISIBLE
            requireView().findViewById<Button>(R.id.btnCancel)?.text= negativeBtnText
            requireView().findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
                dismiss()
                onNegativeButtonClickListener?.onClick(it)
            }
        } else {
            requireView().findViewById<Button>(R.id.btnCancel)?.visibility= View.GONE
        }
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPositiveBtnText(positiveBtnText: String?, onPositiveButtonClickListener: OnPositiveButtonClickListener?) {
        this.positiveBtnText = positiveBtnText
        this.onPositiveButtonClickListener = onPositiveButtonClickListener
    }

    fun setNegativeBtnText(negativeBtnText: String?, onNegativeButtonClickListener: OnNegativeButtonClickListener?) {
        this.negativeBtnText = negativeBtnText
        this.onNegativeButtonClickListener = onNegativeButtonClickListener
    }

    fun setOnDismissListener(dismissListener: (() -> Unit)?) {
        this.onDismissListener = dismissListener
    }

    fun setTitle(isShow: Boolean, text: String?) {
        this.title = text
        this.showTitle = isShow
    }

    fun show(activity: FragmentActivity) {
        // A fixed tag, so every instance shown this way shares the same fragment tag.
        show(activity.supportFragmentManager,"UCCommonTipDialog")
    }

    interface OnPositiveButtonClickListener{
        fun onClick(view: View)
    }

    interface OnNegativeButtonClickListener{
        fun onClick(view: View)
    }
}
