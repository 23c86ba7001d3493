package com.lorsator.ktui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a vertical grid of spanCount columns: l/r on the outer columns, t above the first
 * row, b below the last, space between rows and columns (shared so all cells keep one width).
 * The first startSize items (headers) get no spacing.
 */
class KtGridDecoration(
    private val l: Int, private val t: Int, private val r: Int, private val b: Int,
    private val spanCount: Int, private val space: Int, private val startSize: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < startSize) return
        val index = position - startSize
        val count = state.itemCount - startSize
        val column = index % spanCount
        // Each cell gives up the same total width: (l + r + space * (spanCount - 1)) / spanCount.
        val total = l + r + space * (spanCount - 1)
        val each = total / spanCount
        outRect.left = l + column * (space - each)
        outRect.right = each - outRect.left
        outRect.top = if (index < spanCount) t else space
        val lastRowStart = count - 1 - (count - 1) % spanCount
        outRect.bottom = if (index >= lastRowStart) b else 0
    }
}
