/*
 * A horizontal password field row, inflated from a layout, with a show/hide CheckBox and a clear
 * icon. The init block reads an optional hint attribute and wires the toggle to
 * setVisiblePassword. A text watcher and a focus listener together keep the clear icon shown only
 * while the field has focus and holds text. Init also turns off copy and paste and calls the open
 * importantForAutofill. The public methods read or change the same etPwd field and toggle by id.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixriza.sdk.component.util.ViewUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.EditTextUtil

open class EmailPasswordView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {

    /**
     * Called from init, so a subclass override runs while this view is still being constructed,
     * before the subclass's own property initializers.
     */
    open fun importantForAutofill(){
        EditTextUtil.setAutoFill(findViewById<EditText>(R.id.etPwd), View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    /**
     * Null only when the inflated layout has no etPwd; an empty field gives "".
     */
    fun getPassword(): String? = findViewById<EditText>(R.id.etPwd)?.text?.toString()

    fun setPassword(pwd: String?) = findViewById<EditText>(R.id.etPwd)?.setText(pwd)


    init {
        inflate(context,R.layout.uc_common_input_pwd,this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.EmailPasswordView)
        // The typed array is recycled in finally even if reading fails, and a missing attribute
        // becomes "", which leaves the layout's own hint in place.
        val pwdHint = try {
            array.getString(R.styleable.EmailPasswordView_pwdHint)?: ""
        } finally {
            array.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // The checked state is passed straight to setVisiblePassword, so checked masks and
        // unchecked shows plain text.
        findViewById<CheckBox>(R.id.cbToggle)?.setOnCheckedChangeListener { buttonView, isChecked ->
            setVisiblePassword(isChecked)
        }
        // Starts hidden; only the text watcher or focus listener below ever shows it again.
        findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(object :OnClickListener
        {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.etPwd)?.setText("")
            }
        })
        if (!TextUtils.isEmpty(pwdHint)) {
            findViewById<EditText>(R.id.etPwd)?.hint =  pwdHint
        }

        findViewById<EditText>(R.id.etPwd)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Comparing hasFocus() with false counts a missing field as focused. Typing "a"
                // while focused shows the icon, and deleting back to empty hides it.
                if (!TextUtils.isEmpty(s?.toString()) && findViewById<EditText>(R.id.etPwd)?.hasFocus() != false){
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.etPwd)?.onFocusChangeListener = object :OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Gaining focus shows the icon only if there is text; losing focus always hides
                // it.
                findViewById<ImageView>(R.id.ivClose)?.visibility = if (hasFocus) if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etPwd)?.text?.toString())) View.VISIBLE else View.GONE else View.GONE
            }
        }

        ViewUtil.disableCopyAndPaste(findViewById<EditText>(R.id.etPwd))
        importantForAutofill()
    }

    fun setTextHint(hint :String ?) {
        findViewById<EditText>(R.id.etPwd)?.hint = hint
    }

    // A checked toggle means the password is masked
    fun setDefaultVisible(visible :Boolean) {
        findViewById<CheckBox>(R.id.cbToggle).isChecked = !visible
        // Applied here directly because the change listener fires only when the checked state
        // actually changes. For example, visible=true unchecks the box and switches to plain text.
        setVisiblePassword(findViewById<CheckBox>(R.id.cbToggle).isChecked)
    }

    fun setEditTextKeyListener(keyListener : OnKeyListener){
        findViewById<EditText>(R.id.etPwd)?.setOnKeyListener(keyListener)
    }

    fun setEditTextRequestFocus(): Boolean? {
        return findViewById<EditText>(R.id.etPwd)?.requestFocus()
    }

    fun setToggleVisible(visible: Boolean) {
        findViewById<CheckBox>(R.id.cbToggle)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getEditText(): EditText? {
      return  findViewById<EditText>(R.id.etPwd)
    }

    /**
     * After the transformation method is swapped, the cursor is moved to the end, so "abc" gets
     * setSelection(3).
     */
    private fun setVisiblePassword(isChecked: Boolean) {
         if (isChecked){
            findViewById<EditText>(R.id.etPwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
             findViewById<EditText>(R.id.etPwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        if (findViewById<EditText>(R.id.etPwd)?.text != null)
        findViewById<EditText>(R.id.etPwd)?.setSelection(findViewById<EditText>(R.id.etPwd)?.text.toString().length)
    }
}
