package com.lorsator.ktui.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only input that keeps the text a number of at most intDigits digits before the
 * point and decimalDigits after it; a refused change leaves the text as it was.
 */
class KtDecimalInputFilter(private val intDigits: Int, private val decimalDigits: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        val point = result.indexOf('.')
        val intPart = if (point < 0) result else result.substring(0, point)
        val decimalPart = if (point < 0) "" else result.substring(point + 1)
        val ok = result.count { it == '.' } <= 1 &&
                (decimalDigits > 0 || point < 0) &&
                intPart.length <= intDigits &&
                decimalPart.length <= decimalDigits
        return if (ok) null else ""
    }
}
