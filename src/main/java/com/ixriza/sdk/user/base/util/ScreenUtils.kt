/*
 * Kotlin extension helpers for string lookup, orientation, screen width and autofill, compiled
 * into the class ScreenUtils so that Java can call them.
 */
@file:JvmName("ScreenUtils")

package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment

fun Fragment.getStringById(id: Int): String = getString(id)

fun Context.getStringById(id: Int): String = getString(id)

fun Fragment.isLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Activity.getScreenWidth(): Int {
    val metrics = DisplayMetrics()
    // Reads the default display's metrics again on each call; nothing is cached.
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.widthPixels
}

/** The activity's own autofill setting, or null below Android 8. */
fun Activity.getDefaultImportantForAutofill(): Int? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) window.decorView.importantForAutofill else null

/**
 * Pairs with getDefaultImportantForAutofill: a null saved below Android 8 is ignored here, so code
 * that saves and restores the setting needs no version check of its own.
 */
fun Activity.setImportantForAutofill(mode: Int?) {
    if (mode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        window.decorView.importantForAutofill = mode
    }
}
