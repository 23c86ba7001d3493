@file:JvmName("UiShapeKt")

package com.lorsator.ktui.util

/**
 * Builds a shape node; it is used as a bg or divider value, or turned into a drawable with
 * createDrawable().
 */
fun Any.ui_Shape(block: UiShape.() -> Unit): UiShape {
    val ui = UiShape()
    ui.block()
    return ui
}
