/*
 * Creates a UiCustomView, applies the optional block to it, and adds it as a child only when the
 * receiver is a UiGroup.
 */
package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup
import com.lorsator.ktui.UiView

fun Any.ui_CustomView(id: String? = null, block: (UiCustomView.() -> Unit)? = null): UiCustomView {
    val ui = UiCustomView(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        addChild(ui)
    }
    return ui
}
