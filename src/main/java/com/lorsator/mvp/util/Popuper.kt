/*
 * Inflates the layout once and keeps a focusable PopupWindow around it; findViewById reaches into
 * that layout. show drops the popup below an anchor, with optional offsets.
 */
package com.lorsator.mvp.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A popup of the given layout and size, dropped down from an anchor view; a touch outside closes it.
 */
open class Popuper(context: Context, @LayoutRes layout: Int, width: Int, height: Int) {
    private val contentView: View = LayoutInflater.from(context).inflate(layout, null)
    /**
     * A focusable popup takes the keys and touches while it is shown.
     */
    private val popup = PopupWindow(contentView, width, height, true).apply {
        // A background must be set for outside touches to dismiss the popup on older platforms.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    fun <T : View> findViewById(id: Int): T = contentView.findViewById(id)

    fun dismiss() = popup.dismiss()

    open fun show(anchor: View) = popup.showAsDropDown(anchor)

    /**
     * x and y shift the popup from the anchor's bottom-left corner.
     */
    fun show(anchor: View, x: Int, y: Int, gravity: Int = Gravity.NO_GRAVITY) = popup.showAsDropDown(anchor, x, y, gravity)
}
