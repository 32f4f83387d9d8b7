package com.ixriza.sdk.user.ui

import androidx.fragment.app.DialogFragment

/**
 * The base of the account screens' dialogs (UCCommonTipDialog).
 */
abstract class BaseDialogFragment : DialogFragment()
