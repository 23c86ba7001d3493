package com.lorsator.ktui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list: t/b on every item, l before the first item, r after the last,
 * space between items. The first startSize items (headers) get no spacing.
 */
class KtHorizontalDecoration(
    private val l: Int, private val t: Int, private val r: Int, private val b: Int,
    private val space: Int, private val startSize: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        if (position < startSize) return
        outRect.top = t
        outRect.bottom = b
        outRect.left = if (position == startSize) l else space
        outRect.right = if (position == count - 1) r else 0
    }
}
