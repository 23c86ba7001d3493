/*
 * Creates a UiFormRadioView, runs the optional block on it, and adds it as a child only inside a
 * UiGroup.
 */
@file:JvmName("UiFormRadioViewKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun Any.ui_FormRadioView(id: String? = null, block: (UiFormRadioView.() -> Unit)? = null): UiFormRadioView {
    val view = UiFormRadioView(id)
    block?.invoke(view)
    if (this is UiGroup) {
        addChild(view)
    }
    return view
}
