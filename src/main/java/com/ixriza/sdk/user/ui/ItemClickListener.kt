/*
 * List adapters call this with the tapped row's current position and its item.
 */
package com.ixriza.sdk.user.ui

interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}
