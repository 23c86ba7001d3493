/*
 * Immutable button label with a color defaulting to KtColor.text and an empty path.
 */
package com.ld.item_car.bean

import com.lorsator.ktui.util.KtColor

class CarButtonBean(
    public val name: String,
    public val color: Int = KtColor.text,
    public val path: String = ""
)
