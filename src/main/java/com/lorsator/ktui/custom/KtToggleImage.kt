package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A two-state icon (e.g. show/hide a password). A tap flips the state; checked shows the icon
 * selected and fully opaque, unchecked dimmed. setOnCheck hears each flip.
 */
class KtToggleImage : AppCompatImageView {
    var isChecked = false
        set(value) {
            field = value
            isSelected = value
            alpha = if (value) 1f else 0.4f
        }
    private var onCheck: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        isChecked = false
        setOnClickListener {
            isChecked = !isChecked
            onCheck?.invoke(isChecked)
        }
    }

    fun setOnCheck(on: (Boolean) -> Unit) {
        onCheck = on
    }
}
