/*
 * Builds a UiTitleView node, configures it through block, and returns it.
 */
@file:JvmName("UiTitleViewKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun Any.ui_TitleView(
    id: String? = null,
    block: (UiTitleView.() -> Unit)? = null
): UiTitleView {
    val ui = UiTitleView(id)
    block?.invoke(ui)
    // Inside a UiGroup block the node becomes that group's next child.
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
