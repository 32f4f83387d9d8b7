package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A secondary button with its icon (android:drawableStart) and text, e.g. "use mobile instead".
 */
class UCNormalIconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyle)
