/*
 * Creates a UiFormSelectView, runs the optional block on it, and adds it as a child only inside a
 * UiGroup.
 */
@file:JvmName("UiFormSelectViewKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun Any.ui_FormSelectView(id: String? = null, block: (UiFormSelectView.() -> Unit)? = null): UiFormSelectView {
    val view = UiFormSelectView(id)
    block?.invoke(view)
    if (this is UiGroup) {
        addChild(view)
    }
    return view
}
