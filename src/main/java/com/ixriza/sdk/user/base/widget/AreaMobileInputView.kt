/*
 * Builds a horizontal phone-number input from an inflated layout: a tappable area-code section
 * with a flag icon, and a text field with a clear button. Views are looked up by id on each use
 * rather than cached, so every access is null-safe. The text watcher and the focus listener
 * together keep the clear button visible only while the enabled field is focused and non-empty,
 * and the watcher forwards each text change to the registered callback. setCanEditable switches
 * between the editable look and a read-only look, and the read-only look also clears the hint and
 * the field's left margin.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

class AreaMobileInputView : LinearLayout {
    /**
     * Runs after the keyboard is hidden when the area section is tapped; while null, a tap only
     * hides the keyboard.
     */
    private var countryClickListener: (() -> Unit)? = null
    /**
     * Receives the text after every change, including setMobile and the clear button.
     */
    private var afterTextChanged: EditTextAfterTextChanged? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.uc_common_input_area_mobile_view, this)
        // The attribute set may be null; the array is recycled in finally even if reading fails,
        // and an empty hint leaves the layout's own hint in place.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MobileInputView)
        val inputHint: String = try {
            typedArray.getString(R.styleable.MobileInputView_mobileHint) ?: ""
        } finally {
            typedArray.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        // Emptying the text fires the watcher below, which hides this button and sends an empty
        // string to the callback.
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etMobile)?.setText("")
        }
        findViewById<LinearLayout>(R.id.layoutArea)?.setOnClickListener {
            hideSoftKeyword()
            countryClickListener?.invoke()
        }
        if (!TextUtils.isEmpty(inputHint)) {
            findViewById<EditText>(R.id.etMobile)?.hint = inputHint
        }
        findViewById<EditText>(R.id.etMobile)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etMobile)?.let {
                    // While the field is disabled the button is left as it is;
                    // setCanEditable(false) has already hidden it.
                    if (it.isEnabled) {
                        findViewById<ImageView>(R.id.ivClose)?.visibility =
                            if (TextUtils.isEmpty(s?.toString()) || findViewById<EditText>(R.id.etMobile)?.hasFocus() == false) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                    }
                }
                // Fires whether or not the field is enabled.
                afterTextChanged?.onAfterTextChanged(s?.toString())
            }

        })
        findViewById<EditText>(R.id.etMobile)?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                findViewById<EditText>(R.id.etMobile)?.let {
                    if (it.isEnabled) {
                        // Gaining focus shows the button only if text is present; losing focus
                        // always hides it.
                        findViewById<ImageView>(R.id.ivClose)?.visibility = if (hasFocus) {
                            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etMobile)?.text?.toString())) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        } else {
                            View.GONE
                        }
                    }
                }
            }
        // Keeps the autofill service from filling or saving this field.
        EditTextUtil.setAutoFill(findViewById<EditText>(R.id.etMobile), View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    fun getMobile(): String {
        // Gives "" when the field or its text is missing, otherwise the trimmed text, so " 5550100
        // " becomes "5550100".
        return if (findViewById<EditText>(R.id.etMobile)?.text == null) {
            ""
        } else {
            findViewById<EditText>(R.id.etMobile)?.text.toString().trim()
        }
    }

    fun setMobile(mobile: String?){
        findViewById<EditText>(R.id.etMobile)?.setText(mobile)
    }

    fun getAreaCode(): String {
        // Unlike getMobile, the area code is returned untrimmed, exactly as displayed.
        return if (findViewById<TextView>(R.id.tv_area)?.text == null) {
            ""
        } else {
            findViewById<TextView>(R.id.tv_area)?.text.toString()
        }
    }

    fun setAreaCode(areaCode: String?){
        findViewById<TextView>(R.id.tv_area)?.text = areaCode
    }

    /**
     * A null country clears the area code and hands a null icon to setAreaIcon.
     */
    fun setCountry(country: CountryMobileAreaCodeInfo?) {
        setAreaCode(country?.areaCode)
        setAreaIcon(country?.icon)
    }

    fun setAreaIcon(icon: String?) {
        if (findViewById<ImageView>(R.id.ivAreaIcon) != null) {
            // Glide loads the icon asynchronously into the flag view, bound to this view's
            // context.
            Glide.with(context).load(icon)
                .into(findViewById<ImageView>(R.id.ivAreaIcon))
        }
    }

    fun setEditTextAfterTextChanged(onAfterTextChanged: EditTextAfterTextChanged) {
        this.afterTextChanged = onAfterTextChanged
    }

    fun setCountryClickListener(listener: () -> Unit) {
        this.countryClickListener = listener
    }

    fun getEditText(): EditText? {
        return findViewById(R.id.etMobile)
    }

    /**
     * The field and the area section are toggled together, so a read-only view also ignores area
     * taps.
     */
    fun setCanEditable(canEdit: Boolean) {
        findViewById<EditText>(R.id.etMobile)?.isEnabled = canEdit
        findViewById<LinearLayout>(R.id.layoutArea)?.isClickable = canEdit
        findViewById<LinearLayout>(R.id.layoutArea)?.isEnabled = canEdit
        if (canEdit) {
            // Here the button follows the text alone, without the focus check used by the
            // listeners.
            findViewById<ImageView>(R.id.ivClose)?.visibility =
                if (findViewById<EditText>(R.id.etMobile)?.text.toString().isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            findViewById<ImageView>(R.id.ivAreaArrow)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRoot)?.background =
                resources.getDrawable(R.drawable.uc_login_dialog_input_bg)
            findViewById<TextView>(R.id.vDivider)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivAreaArrow)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRoot)?.background = null
            findViewById<TextView>(R.id.vDivider)?.visibility = View.GONE
            // The read-only look drops the hint and the left margin; the editable branch does not
            // set them back.
            findViewById<EditText>(R.id.etMobile)?.hint = ""
            (findViewById<EditText>(R.id.etMobile)?.layoutParams as? LinearLayout.LayoutParams)?.leftMargin =
                0
        }
    }

    fun setEditTextGravity(gravity: Int) {
        findViewById<EditText>(R.id.etMobile)?.gravity = gravity
    }

    private fun hideSoftKeyword() {
        if (findViewById<EditText>(R.id.etMobile) != null) {
            // Any failure to close the input method is swallowed so the country callback still
            // runs.
            try {
                AppUtil.closeInputMethod(findViewById<EditText>(R.id.etMobile))
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Lets a caller react to each text change without implementing a full TextWatcher.
     */
    interface EditTextAfterTextChanged {
        fun onAfterTextChanged(text: String?)
    }
}
