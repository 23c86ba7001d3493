package com.lorsator.ktui

/**
 * A node that holds child nodes; every ui_* builder called inside its block adds itself here.
 * Children are created in the order they were added.
 */
open class UiGroup(id: String? = null) : UiView(id) {
    val childs: MutableList<UiView> = mutableListOf()

    fun addChild(ui: UiView) {
        childs.add(ui)
    }
}
