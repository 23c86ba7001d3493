/*
 * Builds a UiBannerView node, configures it through block, and returns it.
 */
@file:JvmName("UiBannerViewKt")

package com.lorsator.ktui.custom

import com.lorsator.ktui.UiGroup

fun Any.ui_BannerView(
    id: String? = null,
    block: (UiBannerView.() -> Unit)? = null
): UiBannerView {
    val ui = UiBannerView(id)
    block?.invoke(ui)
    // When the receiver is no UiGroup, the node is returned unattached.
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
