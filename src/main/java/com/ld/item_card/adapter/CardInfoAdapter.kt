package com.ld.item_card.adapter

import androidx.annotation.ColorInt
import com.lorsator.ktui.util.KtColor

@ColorInt
fun cardStatusColor(status: Int): Int {
    // Any status outside 0..5 falls back to the same color as status 0.
    return when (status) {
        0 -> KtColor.text
        1 -> KtColor.orange
        2 -> KtColor.red
        3 -> KtColor.red
        4 -> KtColor.orange
        5 -> KtColor.white
        else -> KtColor.text
    }
}
