/*
 * Single flag, isCommit, which is true when built without arguments.
 */
package com.ixriza.sdk.user.base.model

data class SaveAutofillDialogToggle(
    val isCommit: Boolean = true
)
