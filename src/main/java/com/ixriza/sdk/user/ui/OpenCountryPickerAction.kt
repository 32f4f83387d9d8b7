/*
 * No-argument callback that opens the "country_area_code_picker" route from the fragment's
 * activity, calling hide on the fragment first when it is in landscape.
 */
package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil

internal class OpenCountryPickerAction(private val fragment: ResetSecurityPwdByMobileFragment) :
    Function0<Unit> {
    override fun invoke() {
        if (fragment.isLandscape()) {
            fragment.hide()
        }
        RouteUtil.open(fragment.requireActivity(), "country_area_code_picker")
    }

}
