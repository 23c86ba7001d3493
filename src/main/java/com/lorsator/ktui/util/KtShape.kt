package com.lorsator.ktui.util

/**
 * Shapes used across the screens.
 */
object KtShape {
    /**
     * A one-pixel line in KtColor.line, for list dividers.
     */
    val line: UiShape
        get() = UiShape().apply {
            width = "1"
            height = "1"
            color = KtColor.line
        }
}
