package me.sysanor.insecticide.customViews

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical space of spacing pixels between the rows of a list, and optionally above the first and
 * below the last row.
 */
class SpacingItemDecoration @JvmOverloads constructor(private val spacing: Int,
                                                      private val beforeFirst: Boolean = false,
                                                      private val afterLast: Boolean = false) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (position > 0 || beforeFirst) spacing else 0
        outRect.bottom = if (afterLast && position == state.itemCount - 1) spacing else 0
    }
}
