package com.lorsator.ktui.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips the view to rounded corners of corner px. direct "left", "top", "right" or "bottom"
 * rounds only the two corners of that side (the outline runs corner px past the other side);
 * any other value rounds all four.
 */
class KtCornerProvider(private val corner: Int, private val direct: String, view: View) : ViewOutlineProvider() {

    init {
        view.clipToOutline = true
    }

    override fun getOutline(view: View, outline: Outline) {
        val w = view.width
        val h = view.height
        when (direct) {
            "left" -> outline.setRoundRect(0, 0, w + corner, h, corner.toFloat())
            "top" -> outline.setRoundRect(0, 0, w, h + corner, corner.toFloat())
            "right" -> outline.setRoundRect(-corner, 0, w, h, corner.toFloat())
            "bottom" -> outline.setRoundRect(0, -corner, w, h, corner.toFloat())
            else -> outline.setRoundRect(0, 0, w, h, corner.toFloat())
        }
    }
}
