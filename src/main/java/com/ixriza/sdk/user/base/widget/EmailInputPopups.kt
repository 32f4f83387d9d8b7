/*
 * Builds the dropdown for an EmailInputView and wires its callbacks back to the input. The popup
 * receives the input's emailList, a click handler that fills the field, and a callback that
 * collapses the input.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.ItemClickListener

/** The remembered accounts the email inputs offer. */
internal fun emailCacheServiceProvider(): UserLoginCacheManager? = UserLoginCacheManager()

/**
 * The dropdown of an email input: picking an account puts its name in the field and tells the
 * input's listener; when the list empties the arrow goes; closing it unselects the arrow.
 */
internal fun createEmailListPopupWindow(anchor: EmailInputView, context: Context): EmailListPopupWindow {
    // The last constructor argument calls toggleExpand(false) on the input.
    val popup = EmailListPopupWindow(context, anchor, anchor.emailList, object : ItemClickListener<UserListInfo> {
        override fun onItemClicked(position: Int, item: UserListInfo) {
            // The popup closes first, then the listener hears of the pick, then the field is set
            // to the account's name, so the listener runs before the field holds the new name.
            anchor.dismiss()
            anchor.listener?.onEmailSelected(item)
            anchor.findViewById<EditText>(R.id.etEmail)?.setText(item.name)
        }
    }, { anchor.toggleExpand(false) })
    popup.setOnDismissListener {
        val arrow = anchor.findViewById<ImageView>(R.id.ivArrow)
        // Records whether the arrow was held down as the popup closed and stores it in isDismiss;
        // the arrow is then shown as unselected.
        anchor.isDismiss = arrow?.isPressed == true
        arrow?.isSelected = false
    }
    return popup
}
