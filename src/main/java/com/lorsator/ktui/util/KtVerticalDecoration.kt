package com.lorsator.ktui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a vertical list: l/r on every item, t before the first item, b after the last,
 * space between items. The first startSize rows (headers) get no spacing.
 */
class KtVerticalDecoration(
    private val l: Int, private val t: Int, private val r: Int, private val b: Int,
    private val space: Int, private val startSize: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        if (position < startSize) return
        outRect.left = l
        outRect.right = r
        outRect.top = if (position == startSize) t else space
        outRect.bottom = if (position == count - 1) b else 0
    }
}
