/*
 * Creates a UiFlexList, applies the optional block, and adds it to the receiver when that is a
 * UiGroup.
 */
@file:JvmName("UiFlexListKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun <BEAN> Any.ui_FlexList(
    id: String? = null,
    block: (UiFlexList<BEAN>.() -> Unit)? = null
): UiFlexList<BEAN> {
    val ui = UiFlexList<BEAN>(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
