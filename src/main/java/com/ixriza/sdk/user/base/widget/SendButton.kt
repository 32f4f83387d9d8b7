/*
 * Keeps the enabled state in step with the watched fields. Each added field gets a watcher that
 * recomputes that state after every edit. start and stop bracket a request: they swap the label
 * and block recomputation while it runs.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton

/**
 * The screens' main button. It is enabled only while every related field has text, and while a
 * request runs (start ... stop) it shows the busy text and takes no presses.
 */
class SendButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyle) {
    private val relatedEditTexts = mutableListOf<EditText>()
    private var idleText: CharSequence? = null
    private var running = false

    fun addRelatedEditText(editText: EditText?) {
        // A null field is skipped, so a missing view is never watched.
        if (editText == null) return
        relatedEditTexts.add(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateEnabled()
        })
        updateEnabled()
    }

    fun start() {
        // Ignoring a second start keeps idleText from being overwritten by the busy text.
        if (running) return
        running = true
        idleText = text
        text = "…"
        isEnabled = false
    }

    fun stop() {
        if (!running) return
        running = false
        text = idleText
        updateEnabled()
    }

    private fun updateEnabled() {
        // While running, the button stays disabled whatever the fields hold. With no fields at
        // all, all() on an empty list is true, so the button is enabled.
        if (!running) {
            isEnabled = relatedEditTexts.all { !it.text.isNullOrEmpty() }
        }
    }
}
