/*
 * Creates a UiStatus, runs the optional block on it, and adds it as a child only when the receiver
 * is a UiGroup.
 */
package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

/**
 * @param block the extension function for UiStatus.
 */
inline fun Any.ui_Status(
    id: String? = null,
    noinline block: (UiStatus.() -> Unit)? = null
): UiStatus {
    val uiStatus = UiStatus(id)
    if (block != null) {
        uiStatus.block()
    }
    if (this is UiGroup) {
        addChild(uiStatus)
    }
    return uiStatus
}
