/*
 * Shows the cached user list in a vertical RecyclerView inside a drop-down popup under the email
 * field. The adapter receives this popup. The width starts at the anchor's width, and the owning
 * view updates it when its size changes.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.ui.ItemClickListener

class EmailListPopupWindow(
  context: Context,
  anchor: View,
  val userList: List<UserListInfo>,
  val onItemClickListener: ItemClickListener<UserListInfo>,
  val onEmailEmpty: () -> Unit
) : PopupWindow() {
  private var rootView: View = LayoutInflater.from(context)
      .inflate(R.layout.uc_email_list_popup, null)

  private val rvEmail: RecyclerView by lazy {
    rootView.findViewById(R.id.rvEmail)
  }

  init {
    contentView = rootView
    isFocusable = true
    isOutsideTouchable = true
    rvEmail.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    rvEmail.adapter = EmailListAdapter(this, context)
    setBackgroundDrawable(BitmapDrawable())
    width = anchor.width
    height = WindowManager.LayoutParams.WRAP_CONTENT
    // This later assignment is the one that counts, so the popup never takes focus and typing
    // stays in the field. The background drawable set above lets outside touches dismiss the
    // popup.
    isFocusable = false
    // From Android Q the public API clips the popup to the screen. Older versions call the same
    // setting by reflection, and a failed lookup is only printed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      setIsClippedToScreen(true)
    } else {
      try {
        val method = PopupWindow::class.java.getMethod(
          "setClipToScreenEnabled", Boolean::class.javaPrimitiveType
        )
        method.invoke(this, true)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
