/*
 * Creates a UiLinearList of BEAN, runs the optional block on it, and adds it as a child only when
 * the receiver is a UiGroup.
 */
package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

/**
 * @param block the extension function for UiLinearList.
 */
inline fun <BEAN> Any.ui_LinearList(
    id: String? = null,
    noinline block: (UiLinearList<BEAN>.() -> Unit)? = null
): UiLinearList<BEAN> {
    val uiLinearList = UiLinearList<BEAN>(id)
    if (block != null) {
        uiLinearList.block()
    }
    if (this is UiGroup) {
        addChild(uiLinearList)
    }
    return uiLinearList
}
