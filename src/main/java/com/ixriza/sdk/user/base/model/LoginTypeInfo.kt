/*
 * Describes one login option: its sort order, platform key and text resources, plus icon,
 * background and color resources that default to the email ones.
 */
package com.ixriza.sdk.user.base.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.ixriza.sdk.user.base.R

data class LoginTypeInfo(
    val order: Float,
    val platform: String,
    val bindTextRes: Int,
    val loginTextRes: Int,
    val registerTextRes: Int,
    var iconRes: Int = R.drawable.uc_icon_email,
    var unBindIconRes: Int = R.drawable.uc_icon_email,
    @DrawableRes var normalBackground: Int = R.drawable.uc_bind_button_bg_selector,
    @ColorRes var normalTextColor: Int = R.color.uc_bind_thirdparty_vertical_list_item_text_selector
) {

    /**
     * Any platform other than exactly "email" or "mobile" counts as third party, so isThirdParty
     * always returns the negation of isPassport.
     */
    fun isThirdParty(): Boolean = "email" != platform && "mobile" != platform

    fun isPassport(): Boolean = "email" == platform || "mobile" == platform

    fun isEmailPassport(): Boolean = "email" == platform

    fun isMobilePassport(): Boolean = "mobile" == platform
}
