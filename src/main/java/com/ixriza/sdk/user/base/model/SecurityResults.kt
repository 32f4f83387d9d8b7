package com.ixriza.sdk.user.base.model

/** A security password switch change; isSuccess when the switch changed. */
data class SecurityPwdSwitchChangedResult(val isSuccess: Boolean = false)

/** Turning the security password off by a code: started, completed, succeeded. */
data class SecurityClosePasswordByEmailResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)

/** The security password check a screen (fragmentSource) asked for, and whether it passed. */
data class SecurityVerifyPasswordResult(val fragmentSource: String?, val verifySuccess: Boolean)

/** A change of the login password: started, completed, succeeded. */
data class EmailModifyPasswordResult(
    val success: Boolean = false,
    val complete: Boolean = false,
    val start: Boolean = false
)

/** The account as the server has it now, asked for by the screen flag names. */
data class SyncUserInfoResult(val flag: String?, val success: Boolean)
