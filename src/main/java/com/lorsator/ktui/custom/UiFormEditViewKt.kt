@file:JvmName("UiFormEditViewKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

/**
 * Creates a UiFormEditView, applies the optional block, and adds it to the receiver when that is a
 * UiGroup.
 */
fun Any.ui_FormEditView(
    id: String? = null,
    block: (UiFormEditView.() -> Unit)? = null
): UiFormEditView {
    val ui = UiFormEditView(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
