/*
 * Security reset progress as three flags, each false by default.
 */
package com.ixriza.sdk.user.base.model

data class SecurityResetPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)
