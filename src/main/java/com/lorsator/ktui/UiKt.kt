/*
 * Each builder creates its node and runs the block with that node as receiver, so ui_* calls
 * inside the block see the node as their receiver and, when it is a group, add themselves to it.
 * Only after the block has run is the node added to the outer receiver, so siblings land in the
 * order their calls are made. When the receiver isn't a UiGroup, for example an Activity or a leaf
 * node, the node is only returned and nothing adds it anywhere.
 */
@file:JvmName("UiKt")

package com.lorsator.ktui

/*
 * The builders of the basic nodes. Each runs its block, then adds the node to the receiver when
 * the receiver is a UiGroup, and returns the node.
 */

fun Any.ui_View(id: String? = null, block: (UiView.() -> Unit)? = null): UiView {
    val ui = UiView(id)
    block?.invoke(ui)
    // A builder called inside a leaf node's block, such as within ui_Text, has that leaf as its
    // receiver, so its node is created but isn't added to the enclosing group.
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_Text(id: String? = null, block: (UiText.() -> Unit)? = null): UiText {
    val ui = UiText(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_Edit(id: String? = null, block: (UiEdit.() -> Unit)? = null): UiEdit {
    val ui = UiEdit(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_Button(id: String? = null, block: (UiButton.() -> Unit)? = null): UiButton {
    val ui = UiButton(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_Image(id: String? = null, block: (UiImage.() -> Unit)? = null): UiImage {
    val ui = UiImage(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_FrameLayout(id: String? = null, block: (UiFrameLayout.() -> Unit)? = null): UiFrameLayout {
    val ui = UiFrameLayout(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_LinearLayout(id: String? = null, block: (UiLinearLayout.() -> Unit)? = null): UiLinearLayout {
    val ui = UiLinearLayout(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_GridLayout(id: String? = null, block: (UiGridLayout.() -> Unit)? = null): UiGridLayout {
    val ui = UiGridLayout(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_RelativeLayout(id: String? = null, block: (UiRelativeLayout.() -> Unit)? = null): UiRelativeLayout {
    val ui = UiRelativeLayout(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}

fun Any.ui_ScrollView(id: String? = null, block: (UiScrollView.() -> Unit)? = null): UiScrollView {
    val ui = UiScrollView(id)
    block?.invoke(ui)
    if (this is UiGroup) {
        this.addChild(ui)
    }
    return ui
}
