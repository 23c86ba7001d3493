package com.lorsator.ktui

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The plain view ui_View creates; with alpha click it turns 0.75 opaque while pressed.
 */
open class KtView : View {
    var isAlphaClick = false
        private set

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setAlphaClick(b: Boolean) {
        isAlphaClick = b
        isClickable = b
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            alpha = if (pressed || !isEnabled) 0.75f else 1f
        }
        super.dispatchSetPressed(pressed)
    }
}
