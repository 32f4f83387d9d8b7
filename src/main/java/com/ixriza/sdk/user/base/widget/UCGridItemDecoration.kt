/*
 * Adds spacing to RecyclerView items. Each item gets a horizontal gap on one side, chosen by
 * whether its position is even or odd and mirrored in RTL layouts, and a bottom gap unless it is
 * in the last row. The row count is computed once from totalCount and spanCount.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore

class UCGridItemDecoration(
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val spanCount: Int,
    private val totalCount: Int
) : RecyclerView.ItemDecoration() {
    private val totalRow: Int

    init {
        // Rounds the division up, so 7 items with a span of 2 give 4 rows. A spanCount of 0
        // throws.
        val modulo = totalCount % spanCount
        val div = totalCount / spanCount
        totalRow = if (modulo == 0) div else div + 1
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val row = (position + 1) % spanCount
        // col ends up as the item's 1-based row. With span 2, position 6 gives row=1 and
        // col=3+1=4, which is the last of 4 rows for 7 items, so it gets no bottom gap.
        val col = ((position + 1) / spanCount).let { if (row == 0) it else it + 1 }
        val isLastRow = col == totalRow
        if (IxriZaCore.isRTL()) {
            // outRect[l, t, r] = b sets all four sides. In RTL, even positions get the gap on the
            // left; in LTR they get it on the right.
            if (position % 2 == 0) {
                outRect[horizontalSpace, 0, 0] = if (isLastRow) 0 else verticalSpace
            } else {
                outRect[0, 0, horizontalSpace] = if (isLastRow) 0 else verticalSpace
            }
        } else {
            if (position % 2 == 0) {
                outRect[0, 0, horizontalSpace] = if (isLastRow) 0 else verticalSpace
            } else {
                outRect[horizontalSpace, 0, 0] = if (isLastRow) 0 else verticalSpace
            }
        }
    }

}
