/*
 * Turns the login-type names listed in the SDK config into display entries from a fixed table of
 * known platforms, and answers which kinds of login are enabled. The entry list is built once and
 * reused. The has-Integrated checks read the config again on every call, so they can reflect a
 * config that changed after the list was built. Third-party entries are the configured ones other
 * than email, sorted by their order value.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.model.LoginTypeInfo

object LoginTypeMananger {

    /**
     * Keyed by the exact name used in the config; there is no entry for "mobile", so a configured
     * "mobile" never produces a LoginTypeInfo.
     */
    private val loginTypeOrder: Map<String, LoginTypeInfo> = mapOf(
        "email" to LoginTypeInfo(
            1f,
            "email",
            R.string.sdk_uc_bind_btn_email,
            R.string.sdk_uc_login_btn_email,
            R.string.sdk_uc_reg_btn_email
        ),
        "facebook" to LoginTypeInfo(
            2f,
            "facebook",
            R.string.sdk_uc_bind_btn_fb,
            R.string.sdk_uc_login_btn_fb,
            R.string.sdk_uc_reg_btn_fb,
            R.drawable.uc_icon_fb,
            R.drawable.uc_icon_fb_white,
            R.drawable.uc_bind_facebook_button_bg_selector,
            R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ),
        "google" to LoginTypeInfo(
            3f,
            "google",
            R.string.sdk_uc_bind_btn_gg,
            R.string.sdk_uc_login_btn_gg,
            R.string.sdk_uc_reg_btn_gg,
            R.drawable.uc_icon_gg,
            R.drawable.uc_icon_gg
        ),
        "twitter" to LoginTypeInfo(
            4f,
            "twitter",
            R.string.sdk_uc_bind_btn_tw,
            R.string.sdk_uc_login_btn_tw,
            R.string.sdk_uc_reg_btn_tw,
            R.drawable.uc_icon_twitter,
            R.drawable.uc_icon_twitter
        ),
        "qq" to LoginTypeInfo(
            5f,
            "qq",
            R.string.sdk_uc_bind_btn_qq,
            R.string.sdk_uc_login_btn_qq,
            R.string.sdk_uc_reg_btn_qq,
            R.drawable.uc_icon_qq,
            R.drawable.uc_icon_qq
        ),
        "wechat" to LoginTypeInfo(
            6f,
            "wechat",
            R.string.sdk_uc_bind_btn_wx,
            R.string.sdk_uc_login_btn_wx,
            R.string.sdk_uc_reg_btn_wx,
            R.drawable.uc_icon_wx,
            R.drawable.uc_icon_wx_white,
            R.drawable.uc_bind_wechat_button_bg_selector,
            R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
        ),
        "huawei" to LoginTypeInfo(
            7f,
            "huawei",
            R.string.sdk_uc_bind_btn_hw,
            R.string.sdk_uc_login_btn_hw,
            R.string.sdk_uc_reg_btn_hw,
            R.drawable.uc_icon_hw,
            R.drawable.uc_icon_hw
        ),
        "instagram" to LoginTypeInfo(
            8f,
            "instagram",
            R.string.sdk_uc_bind_btn_ins,
            R.string.sdk_uc_login_btn_ins,
            R.string.sdk_uc_reg_btn_ins
        ),
        "gamecenter" to LoginTypeInfo(
            9f,
            "gamecenter",
            R.string.sdk_uc_bind_btn_gc,
            R.string.sdk_uc_login_btn_gc,
            R.string.sdk_uc_reg_btn_gc,
            R.drawable.uc_icon_gc,
            R.drawable.uc_icon_gc
        )
    )

    /**
     * Keeps the config's order and drops names with no table entry, and a null list gives an empty
     * result; ["google","email","foo"] gives the google and email entries, in that order.
     */
    val integratedLoginTypeInfoList: List<LoginTypeInfo> by lazy {
        SDKConfigManager.getSDKConfig().ucLoginType?.mapNotNull { loginTypeOrder[it] } ?: emptyList()
    }

    /**
     * The result is sorted by each entry's order value, not by its position in the config.
     */
    fun getIntegratedThirdParties(): List<LoginTypeInfo> =
        integratedLoginTypeInfoList.filterNot {
            it.platform == "email" || it.platform == "mobile"
        }.sortedBy { it.order }

    fun hasEmailIntegrated(): Boolean {
        return SDKConfigManager.getSDKConfig().ucLoginType?.contains("email") == true
    }

    fun hasMobileIntegrated(): Boolean {
        return SDKConfigManager.getSDKConfig().ucLoginType?.contains("mobile") == true
    }

    fun hasPassportIntegrated(): Boolean {
        return SDKConfigManager.getSDKConfig().ucLoginType?.any {
            it == "email" || it == "mobile"
        } == true
    }

    /**
     * Any other name counts, even one missing from the table, so ["email","foo"] returns true
     * while getIntegratedThirdParties is empty.
     */
    fun hasThirdPartyIntegrated(): Boolean {
        return SDKConfigManager.getSDKConfig().ucLoginType?.any {
            it != "email" && it != "mobile"
        } == true
    }

    /**
     * Searches only the integrated entries, so a known platform absent from the config still
     * returns null.
     */
    fun getIntegratedLoginTypeByName(loginType: String): LoginTypeInfo? =
        integratedLoginTypeInfoList.firstOrNull {
            it.platform == loginType
        }

}
