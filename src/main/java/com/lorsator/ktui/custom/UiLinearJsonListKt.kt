/*
 * Creates a UiLinearJsonList, runs the optional block on it, and adds it as a child only when the
 * receiver is a UiGroup.
 */
package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

/**
 * @param block the extension function for UiLinearJsonList.
 */
inline fun Any.ui_LinearJsonList(
    id: String? = null,
    noinline block: (UiLinearJsonList.() -> Unit)? = null): UiLinearJsonList {
    val uiLinearList = UiLinearJsonList(id)
    if (block != null) {
        uiLinearList.block()
    }
    if (this is UiGroup) {
        addChild(uiLinearList)
    }
    return uiLinearList
}
