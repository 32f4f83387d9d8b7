/*
 * Picks slide animations for fragment transitions in the user screens. isAddTransitAnimation
 * decides per route tag whether to animate, and both create methods consult it first. They then
 * map the transaction's open or close transit and the enter flag to one of four slide resources,
 * horizontal or vertical. Any other transit, a tag that is not animated, or a failed resource load
 * yields null.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R

import kotlin.jvm.JvmStatic

object FragmentAnimationUtil {

    /**
     * Tags are the RouteUtil constants: the user center always animates, the four listed routes
     * never do, and any other tag, including null, animates only when isLandscape(activity) is
     * false. For example, "login" gives true in portrait and false in landscape.
     */
    @JvmStatic
    fun isAddTransitAnimation(activity: Activity, fragmentTag: String?): Boolean {
        return when (fragmentTag) {
            RouteUtil.USER_CENTER_FRAGMENT -> {
                true
            }
            RouteUtil.SECURITY_PWD_VERIFY_FRAGMENT, RouteUtil.LOGIN_DIALOG_FRAGMENT,
            RouteUtil.COMMON_SERVICES_FRAGMENT, RouteUtil.RESET_PASSWORD_SELECTOR_FRAGMENT -> {
                false
            }
            else -> {
                !isLandscape(activity)
            }
        }
    }

    @JvmStatic
    fun createHorizontalTransitAnimation(
        activity: Activity, fragmentTag: String?,
        transit: Int, enter: Boolean, nextAnim: Int
    ): Animation? {
        // On open, the entering fragment slides in from the right while the leaving one slides out
        // to the left; close reverses both, so back navigation mirrors forward navigation.
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_horizontal_in_from_right
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_horizontal_out_to_left
                        )
                    }
                } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_horizontal_in_from_left
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_horizontal_out_to_right
                        )
                    }
                }
            } catch (e: Exception) {
                // A failed load is logged and falls through to the null return rather than
                // breaking the transaction.
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }

    @JvmStatic
    fun createVerticalTransitAnimation(
        activity: Activity, fragmentTag: String?,
        transit: Int, enter: Boolean, nextAnim: Int
    ): Animation? {
        // Same decision as the horizontal variant, but open brings the new fragment up from the
        // bottom and pushes the old one to the top, and close runs the other way.
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_vertical_in_from_bottom
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_vertical_out_to_top
                        )
                    }
                } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_vertical_in_from_top
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_vertical_out_to_bottom
                        )
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }
}
