/*
 * Shows a mixed list in a RecyclerView: each CountryMobileAreaCodeInfo entry becomes a country row
 * with flag, name and area code, and every other entry is cast to String and shown as a section
 * title. changeData replaces the whole list and triggers a full rebind. getItemViewType picks the
 * row type from each entry's runtime type, and onCreateViewHolder and onBindViewHolder then use
 * that type to inflate and fill the matching holder. Flags load through Glide and are cleared when
 * a country row is recycled.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 * When clickListener is null, tapping a country row does nothing.
 */
class CountryPickerAdapter constructor(private val context: Context, private val clickListener: ItemClickListener<CountryMobileAreaCodeInfo>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemViewType returns ITEM only for CountryMobileAreaCodeInfo entries, so any other object
     * is treated as CATEGORY.
     */
    private val CATEGORY: Int = 0
    private val ITEM: Int = 1
    /**
     * Holds titles and countries in display order, for example ["Hot", info, "A", info, info].
     */
    private val itemList: MutableList<Any> = mutableListOf()

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * have no effect until changeData is called again.
     */
    fun changeData(list: List<Any>) {
        synchronized(this@CountryPickerAdapter) {
            this@CountryPickerAdapter.itemList.clear()
            this@CountryPickerAdapter.itemList.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM) {
            val view: View = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_item, parent, false)
            CountryItemView(view)
        } else {
            val view: View = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_category, parent, false)
            TitleItemView(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type recorded by getItemViewType decides which cast is made here.
        if (viewHolder.itemViewType == ITEM) {
            bindItemViewHolder(viewHolder as CountryItemView, position)
        } else {
            bindCategoryViewHolder(viewHolder as TitleItemView, position)
        }
    }

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (itemList[position] is CountryMobileAreaCodeInfo) ITEM else CATEGORY
    }

    /**
     * Clearing cancels any pending flag load for this ImageView, so a slow request cannot draw an
     * old flag on a row reused for another country. Failures are only logged.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is CountryItemView) {
            try {
                Glide.with(context).clear(holder.ivFlag)
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        super.onViewRecycled(holder)
    }

    private fun bindCategoryViewHolder(viewHolder: CountryPickerAdapter.TitleItemView, position: Int) {
        // Every entry that is not a country must be a String, or this cast throws.
        viewHolder.tvName.text = itemList[position] as String
    }

    private fun bindItemViewHolder(viewHolder: CountryPickerAdapter.CountryItemView, position: Int) {
        val country: CountryMobileAreaCodeInfo = itemList[position] as CountryMobileAreaCodeInfo
        // The listener is replaced on each bind, so a click reports the position and country from
        // the row's latest bind.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                clickListener?.onItemClicked(position, country)
            }
        })
        viewHolder.tvName.text = country.countryName
        viewHolder.tvCode.text = country.areaCode
        Glide.with(context).load(country.icon).into(viewHolder.ivFlag)
    }

    class CountryItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivFlag: ImageView = itemView.findViewById(R.id.iv_flag)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvCode: TextView = itemView.findViewById(R.id.tv_code)
    }

    class TitleItemView (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

}
