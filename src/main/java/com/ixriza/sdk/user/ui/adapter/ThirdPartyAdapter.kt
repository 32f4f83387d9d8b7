/*
 * Binds one row per LoginTypeInfo, taking the icon, text, colour and background from that entry.
 * iconOnly and mode pick which icon and which text, and in mode 3 accountInfo decides which rows
 * are disabled. Taps reach the listener with the row's position at tap time.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 * The ways to log in, register (mode 2) or bind (mode 3): a button each with the platform's icon
 * and text, or the icon alone (iconOnly). In bind mode the ways the account already has are off.
 */
class ThirdPartyAdapter(
    private val context: Context,
    private val accountInfo: AccountInfo?,
    private val types: List<LoginTypeInfo>,
    private val iconOnly: Boolean,
    private val mode: Int,
    private val listener: ItemClickListener<LoginTypeInfo>
) : RecyclerView.Adapter<ThirdPartyAdapter.Holder>() {

    /**
     * Finds the row's views once, so binding does not search the layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val llItem: LinearLayout = view.findViewById(R.id.llItem)
        val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val tvName: TextView = view.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.uc_third_party_item, parent, false))

    override fun getItemCount(): Int = types.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val type = types[position]
        holder.ivIcon.setImageResource(if (iconOnly) type.iconRes else type.unBindIconRes)
        holder.tvName.visibility = if (iconOnly) View.GONE else View.VISIBLE
        holder.tvName.setText(
            when (mode) {
                2 -> type.registerTextRes
                3 -> type.bindTextRes
                else -> type.loginTextRes
            }
        )
        holder.tvName.setTextColor(context.resources.getColorStateList(type.normalTextColor))
        holder.llItem.setBackgroundResource(type.normalBackground)
        // Only mode 3 disables rows; for example, a bound facebook name turns that row off there,
        // and mode 1 never does.
        holder.llItem.isEnabled = !(mode == 3 && isBound(type.platform))
        holder.llItem.setOnClickListener {
            // The position is read at tap time because the bound one may be out of date.
            // NO_POSITION, as for a row being removed, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener.onItemClicked(at, types[at])
        }
    }

    /**
     * Unknown platforms count as unbound. A null account leaves every platform unbound, because
     * both the comparison with true and the isNullOrEmpty checks give false.
     */
    private fun isBound(platform: String): Boolean = when (platform) {
        "email" -> accountInfo?.hasBoundEmail() == true
        "mobile" -> accountInfo?.hasBoundMobile() == true
        "facebook" -> !accountInfo?.facebookName.isNullOrEmpty()
        "google" -> !accountInfo?.googleName.isNullOrEmpty()
        else -> false
    }
}
