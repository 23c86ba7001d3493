/*
 * Creates a UiList node, runs block on it, and returns it.
 */
@file:JvmName("UiListKt")

package com.lorsator.ktui

fun <BEAN> Any.ui_List(id: String? = null, block: (UiList<BEAN>.() -> Unit)? = null): UiList<BEAN> {
    val ui = UiList<BEAN>(id)
    block?.invoke(ui)
    // Joined to a parent only when called inside a UiGroup block.
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
