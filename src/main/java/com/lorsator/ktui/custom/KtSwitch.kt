package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch. setOnChecked hears every change, by tap or setChecked;
 * setCheckedNoListener changes it without telling.
 */
class KtSwitch : SwitchCompat {
    private var onChecked: ((Boolean) -> Unit)? = null
    private var silent = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setOnCheckedChangeListener { _, checked ->
            if (!silent) onChecked?.invoke(checked)
        }
    }

    fun setOnChecked(on: (Boolean) -> Unit) {
        onChecked = on
    }

    fun setCheckedNoListener(checked: Boolean) {
        silent = true
        isChecked = checked
        silent = false
    }
}
