/*
 * Creates a UiRefreshLayout, runs the optional block on it, and adds it as a child only when the
 * receiver is a UiGroup.
 */
package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

/**
 * @param block the extension function for UiRefreshLayout.
 */
inline fun Any.ui_RefreshLayout(
    id: String? = null,
    noinline block: (UiRefreshLayout.() -> Unit)? = null
): UiRefreshLayout {
    val uiRefreshLayout = UiRefreshLayout(id)
    if (block != null) {
        uiRefreshLayout.block()
    }
    if (this is UiGroup) {
        addChild(uiRefreshLayout)
    }
    return uiRefreshLayout
}
