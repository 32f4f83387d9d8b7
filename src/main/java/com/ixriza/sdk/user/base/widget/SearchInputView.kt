/*
 * A search box with a clear icon. Clearing empties the field, refocuses it and tries to open the
 * keyboard. A text watcher shows or hides the icon and forwards every text change to the one
 * registered EditTextAfterTextChanged. A focus listener hides the icon when focus is lost. The
 * hint comes from the textHint attribute of the EmailInputView styleable.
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
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R

class SearchInputView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {

    /**
     * Holds one listener only: each call to setEditTextAfterTextChanged replaces it, and it is
     * null until set.
     */
    private var afterTextChanged : EditTextAfterTextChanged ?= null

    interface EditTextAfterTextChanged {
        fun onAfterTextChanged(str: String? )
    }

    fun setEditTextAfterTextChanged(onAfterTextChanged : EditTextAfterTextChanged) {
        afterTextChanged = onAfterTextChanged
    }

    init {
        inflate(context,R.layout.uc_common_input_search,this)

        // Layouts using this view set the hint through the EmailInputView styleable's textHint
        // attribute.
        val array = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        val textHint = try {
            array.getString(R.styleable.EmailInputView_textHint)?: ""
        } finally {
            array.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(object : OnClickListener
        {
            override fun onClick(v: View?) {
                // Setting "" runs the watcher, so the icon hides and the callback receives ""
                // before focus is requested.
                findViewById<EditText>(R.id.etSearch)?.setText("")
                findViewById<EditText>(R.id.etSearch)?.requestFocus()
                showSoftKeyword()
            }
        })
        if (!TextUtils.isEmpty(textHint)) {
            findViewById<EditText>(R.id.etSearch)?.hint =  textHint
        }
        findViewById<EditText>(R.id.etSearch)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Same rule as the focus listener: the icon is shown only for non-empty text in a
                // focused field, and a missing field counts as focused.
                if (!TextUtils.isEmpty(s?.toString()) && findViewById<EditText>(R.id.etSearch)?.hasFocus() != false){
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
                }
                // Runs after the icon update on every change, including text set from code.
                afterTextChanged?.onAfterTextChanged(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.etSearch)?.onFocusChangeListener = object :OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Gaining focus shows the icon only if there is text; losing focus always hides
                // it.
                findViewById<ImageView>(R.id.ivClose)?.visibility = if (hasFocus) if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etSearch)?.text?.toString())) View.VISIBLE else View.GONE else View.GONE
            }
        }
    }

    fun getEditText() :EditText? {
        return  findViewById<EditText>(R.id.etSearch)
    }

    fun getText(): String {
        return findViewById<EditText>(R.id.etSearch)?.text.toString()
    }

    private fun showSoftKeyword() {
        if (findViewById<EditText>(R.id.etSearch) != null) {
            try {
                // The field is already cleared and focused by now, so a failure here only leaves
                // the keyboard closed.
                AppUtil.openInputMethod(findViewById<EditText>(R.id.etSearch))
            } catch (e: Exception) {
                // the keyboard is optional here
            }
        }
    }
}
