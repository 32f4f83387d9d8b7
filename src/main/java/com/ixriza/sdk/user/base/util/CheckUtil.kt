/*
 * Validates account screen input before a request is sent. Each check tests its rules in a fixed
 * order, stops at the first failure and shows that rule's toast through fail, so the user sees one
 * message at a time. The compound checks chain the simpler ones with short-circuit logic, so their
 * order decides which message appears first.
 */
package com.ixriza.sdk.user.base.util

import android.content.Context
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R

/**
 * The account screens' input checks. Each one that fails shows its message and returns false.
 */
object CheckUtil {
    /**
     * Inclusive bounds: 6 and 20 characters pass, 5 and 21 fail.
     */
    private const val PWD_MIN = 6
    private const val PWD_MAX = 20

    /**
     * Returning false lets each when branch show its toast and fail in a single expression.
     */
    private fun fail(context: Context?, id: Int): Boolean {
        ToastUtil.showToastShort(context, id)
        return false
    }

    /**
     * Shows no toast. Null or empty gives false; "138****5678" gives true.
     */
    fun isNumberOrStar(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.isDigit() || it == '*' }

    fun checkEmail(context: Context?, email: String?): Boolean = when {
        email.isNullOrEmpty() -> fail(context, R.string.sdk_uc_check_email_empty)
        !StringUtil.isEmailValid(email) -> fail(context, R.string.sdk_uc_check_email_invalid)
        else -> true
    }

    fun checkPasswordForLogin(context: Context?, pwd: String?): Boolean =
        if (pwd.isNullOrEmpty()) fail(context, R.string.sdk_uc_check_pwd_empty) else true

    fun checkPasswordLength(context: Context?, pwd: String?): Boolean = when {
        pwd.isNullOrEmpty() -> fail(context, R.string.sdk_uc_check_pwd_empty)
        // Counts UTF-16 chars, so a character outside the basic plane counts as two toward the
        // limits.
        pwd.length < PWD_MIN || pwd.length > PWD_MAX -> fail(context, R.string.sdk_uc_check_pwd_rule)
        else -> true
    }

    /** 6 to 20 characters with at least one letter and one digit. */
    fun checkPasswordNew(context: Context?, pwd: String?): Boolean = when {
        !checkPasswordLength(context, pwd) -> false
        // The !! cannot throw, because checkPasswordLength has already rejected null. isLetter and
        // isDigit accept any Unicode letter or digit. "abc123" passes; "123456" fails for lack of
        // a letter.
        pwd!!.none { it.isLetter() } || pwd.none { it.isDigit() } -> fail(context, R.string.sdk_uc_check_pwd_rule)
        else -> true
    }

    fun checkModifyPassword(context: Context?, oldPwd: String?, newPwd: String?, reNewPwd: String?): Boolean = when {
        // The old password only has to be non-empty. The new one's rules are checked before the
        // two copies are compared, so a weak new password shows the rule message, not a mismatch.
        !checkPasswordForLogin(context, oldPwd) || !checkPasswordNew(context, newPwd) -> false
        newPwd != reNewPwd -> fail(context, R.string.sdk_uc_check_pwd_not_same)
        else -> true
    }

    /**
     * Blank counts as empty here, so "  " fails, whereas the password checks accept whitespace.
     */
    fun checkVerifyCode(context: Context?, code: String?): Boolean =
        if (code.isNullOrBlank()) fail(context, R.string.sdk_uc_check_code_empty) else true

    fun checkVerifyCodeNew(context: Context?, newPwd: String?, reNewPwd: String?, code: String?): Boolean = when {
        // The code is checked before the passwords, so an empty code shows its message first.
        !checkVerifyCode(context, code) || !checkPasswordNew(context, newPwd) -> false
        newPwd != reNewPwd -> fail(context, R.string.sdk_uc_check_pwd_not_same)
        else -> true
    }

    /** The number must match the country's regex when it has one. */
    fun checkMobile(context: Context?, mobile: String?, areaCode: String?, regionCode: String?, regex: String?): Boolean = when {
        // The country must be chosen before the number is looked at.
        areaCode.isNullOrEmpty() || regionCode.isNullOrEmpty() -> fail(context, R.string.sdk_uc_check_area_empty)
        mobile.isNullOrEmpty() -> fail(context, R.string.sdk_uc_check_mobile_empty)
        // matches tests the whole number: a regex for exactly 10 digits rejects a 9-digit number.
        !regex.isNullOrEmpty() && !Regex(regex).matches(mobile) -> fail(context, R.string.sdk_uc_check_mobile_invalid)
        // Runs even after the regex has passed, so a non-digit fails whatever the country's regex
        // allows.
        mobile.any { !it.isDigit() } -> fail(context, R.string.sdk_uc_check_mobile_invalid)
        else -> true
    }

    /** A typed number must be digits; a picked (masked, encrypted) one is taken as it is. */
    fun checkLoginForMobile(context: Context?, mobile: String?, pwd: String?, needEncrypt: Boolean): Boolean = when {
        mobile.isNullOrEmpty() -> fail(context, R.string.sdk_uc_check_mobile_empty)
        // With needEncrypt false the number gets no digit check, so a masked "138****5678" goes
        // straight on to the password check.
        needEncrypt && mobile.any { !it.isDigit() } -> fail(context, R.string.sdk_uc_check_mobile_invalid)
        else -> checkPasswordForLogin(context, pwd)
    }

    /**
     * && stops at the first failure, so a bad email skips the password check and its toast.
     */
    fun checkLoginForEmail(context: Context?, email: String?, pwd: String?): Boolean =
        checkEmail(context, email) && checkPasswordForLogin(context, pwd)
}
