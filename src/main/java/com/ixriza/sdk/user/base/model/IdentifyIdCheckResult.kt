/*
 * Four flags from an ID check; only validflag and bindflag can change.
 */
package com.ixriza.sdk.user.base.model

data class IdentifyIdCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean,
    var bindflag: Boolean
)
