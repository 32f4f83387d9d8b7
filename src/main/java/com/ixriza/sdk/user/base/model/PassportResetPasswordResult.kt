/*
 * Passport reset progress flags, all false by default, plus a nullable user name.
 */
package com.ixriza.sdk.user.base.model

data class PassportResetPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false,
    var userName: String? = ""
)
