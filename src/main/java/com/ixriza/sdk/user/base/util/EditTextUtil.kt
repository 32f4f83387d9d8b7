/*
 * Wires small behaviours onto EditText fields: a checkbox that switches a field between masked and
 * plain text, a clear button whose visibility follows the text, and autofill hint, mode and
 * request calls that run only on Android O and later. Each helper accepts null views and skips
 * work for the missing one. The autofill helpers log and swallow any exception.
 */
package com.ixriza.sdk.user.base.util

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.CheckBox
import android.widget.EditText

import com.ixriza.sdk.component.util.LogUtil

object EditTextUtil {

    /**
     * Only the checkbox listener is installed here, so the field keeps its current transformation
     * until the box is first toggled.
     */
    fun togglePwd(editText: EditText?, checkBox: CheckBox?) {
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            editText?.let {
                // Show the password in plain text while checked, mask it otherwise
                it.transformationMethod = if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end; null or empty text gives position 0.
                it.setSelection(it.text?.length ?: 0)
            }
        }
    }

    fun registerDeleteListener(editText: EditText?, delView: View?) {
        delView?.setOnClickListener { editText?.setText("") }
        // Visibility is set only from this watcher, so the clear button stays as laid out until
        // the first text change.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The delete button is only shown while there is text to delete
                delView?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    fun setAutoFill(editText: EditText?, mode: Int, fillHint: String? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // An empty hint leaves the current autofill hints untouched
                if (fillHint == null || fillHint.isNotEmpty()) {
                    editText?.setAutofillHints(fillHint)
                }
                // The mode goes straight to importantForAutofill, so it takes the View
                // IMPORTANT_FOR_AUTOFILL_* values.
                editText?.importantForAutofill = mode
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    fun requestAutoFillView(context: Context, editText: EditText?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && editText != null) {
            try {
                // Autofill is requested only when the field opts into autofill and is still empty,
                // so a field with text is never prompted.
                if (editText.isImportantForAutofill && TextUtils.isEmpty(editText.text?.toString())) {
                    context.getSystemService(AutofillManager::class.java)?.requestAutofill(editText)
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
    }

    fun requestFocusNotEmpty(editText: EditText?) {
        // Focus is requested only when the field is non-null and its text is null or empty; a
        // field with text keeps its current focus state.
        if (editText?.text?.toString().isNullOrEmpty() && editText != null) {
            editText.requestFocus()
        }
    }
}
