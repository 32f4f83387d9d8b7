/*
 * Shared helpers: a lazily cached short version string and the core SDK's Application.
 */
package com.ixriza.im.util

import android.app.Application
import com.ixriza.sdk.core.IxriZaCore

internal object CommonUtil {

    // SDK version reduced to "major.minor.0"
    val imVersion by lazy {
        try {
            // Splitting "2.2.003" yields 2, 2 and 003, giving "2.2.0".
            val spVer = "2.2.003".split(".")
            "${spVer[0]}.${spVer[1]}.0"
        } catch (e: Exception) {
            "2.2.003"
        }

    }

    @JvmStatic
    val application: Application
        get() = IxriZaCore.getApplication()
}
