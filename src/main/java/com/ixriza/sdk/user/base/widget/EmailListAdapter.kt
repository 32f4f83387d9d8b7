/*
 * Lists the remembered accounts in the email dropdown from its own copy of the popup's user list.
 * Tapping a row hands that account to the popup's click listener. The delete cross removes the
 * row, saves the shorter list through UserLoginCacheManager.updateLocal and asks PassportManager
 * to drop the account's auto-login sessions. After the last row is deleted it closes the popup and
 * calls onEmailEmpty.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo

/**
 * The remembered accounts of the email dropdown: a tap picks one, the cross forgets it (and its
 * auto-login session); when the last one goes the popup tells onEmailEmpty.
 */
class EmailListAdapter(private val popup: EmailListPopupWindow, private val context: Context) :
    RecyclerView.Adapter<EmailListAdapter.Holder>() {
    /**
     * A copy, so deleting rows never changes popup.userList itself.
     */
    private val users: MutableList<UserListInfo> = popup.userList.toMutableList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val ivDelete: ImageView = view.findViewById(R.id.ivDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.uc_email_list_item, parent, false))

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = users[position]
        holder.tvName.text = info.name
        holder.itemView.setOnClickListener {
            // The position is read at click time because a deletion leaves bound positions stale:
            // after row 0 of a, b, c is removed, b's holder was bound as 1 but now sits at 0.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) popup.onItemClickListener.onItemClicked(at, users[at])
        }
        holder.ivDelete.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val removed = users.removeAt(at)
            // Stores a further copy of the list that remains after the removal.
            UserLoginCacheManager.updateLocal(users.toMutableList())
            // Removes sessions under both the account's name and its user id.
            com.ixriza.sdk.user.base.PassportManager.getInstance().removeAutoLoginSession(removed.name)
            com.ixriza.sdk.user.base.PassportManager.getInstance().removeAutoLoginSession(removed.userid)
            notifyItemRemoved(at)
            // dismiss comes before onEmailEmpty, so the callback runs with the popup already
            // closed.
            if (users.isEmpty()) {
                popup.dismiss()
                popup.onEmailEmpty()
            }
        }
    }
}
