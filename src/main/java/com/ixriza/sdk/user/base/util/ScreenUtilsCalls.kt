/*
 * Gives callers plain-argument versions of the screen helpers, compiled into a class named
 * ScreenUtilsCalls, each taking as its first argument the object the extension form uses as its
 * receiver.
 */
@file:JvmName("ScreenUtilsCalls")

package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment

// The same helpers in the form that takes the receiver as an argument, as some callers write them
// (a separate file: the two forms have the same JVM signature).

fun getStringById(fragment: Fragment, id: Int): String = fragment.getString(id)

fun getStringById(context: Context, id: Int): String = context.getString(id)

fun isLandscape(fragment: Fragment): Boolean = fragment.isLandscape()

/**
 * Reads the activity's own configuration, the same test the Fragment form makes.
 */
fun isLandscape(activity: Activity): Boolean =
    activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun getScreenWidth(activity: Activity): Int = activity.getScreenWidth()

/**
 * This helper and the ones below each forward to the same-named extension on the Fragment or
 * String given, passing the other arguments through.
 */
fun finish(fragment: Fragment) = fragment.finish()

fun hide(fragment: Fragment) = fragment.hide()

fun closeInput(fragment: Fragment) = fragment.closeInput()

fun showPreviousFromBackStack(fragment: Fragment) = fragment.showPreviousFromBackStack()

/**
 * The spread operator * passes the vararg array on as separate tag arguments rather than as one
 * array.
 */
fun showSubFragmentAndHideOthersByTag(fragment: Fragment, showTag: String, vararg hideTag: String) =
    fragment.showSubFragmentAndHideOthersByTag(showTag, *hideTag)

/**
 * Accepts null and forwards it to the extension on a nullable String.
 */
fun forceLTRInRTLLanguage(text: String?): String = text.forceLTRInRTLLanguage()
