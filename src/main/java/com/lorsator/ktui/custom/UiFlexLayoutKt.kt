/*
 * Builds a UiFlexLayout node, configures it through block, and returns it.
 */
@file:JvmName("UiFlexLayoutKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun Any.ui_FlexLayout(
    id: String? = null,
    block: (UiFlexLayout.() -> Unit)? = null
): UiFlexLayout {
    val ui = UiFlexLayout(id)
    block?.invoke(ui)
    // The block runs before this, so the parent gets the node already configured.
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
