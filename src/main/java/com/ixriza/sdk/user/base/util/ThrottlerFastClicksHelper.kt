/*
 * Throttles clicks through one shared tag and timestamp, so a repeat of the last accepted tag
 * within 1000 ms of elapsed realtime is rejected.
 */
package com.ixriza.sdk.user.base.util

import android.os.SystemClock

/**
 * 限制快速点击帮助类
 * */
object ThrottlerFastClicksHelper {

    private const val MIN_CLICK_INTERVAL = 1000
    private var previousTag = ""
    private var lastClickTime = 0L

    fun isEffectiveClick(currentTag: String): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // Rejected clicks leave the timestamp alone: one tag at 0, 600 and 1000 ms gives true,
        // false, true.
        if (previousTag == currentTag && currentTime - lastClickTime < MIN_CLICK_INTERVAL) {
            return false
        }
        previousTag = currentTag
        lastClickTime = currentTime
        return true
    }
}
