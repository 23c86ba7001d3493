/*
 * Side letter index. titles maps each letter to the row of its header, and current holds the
 * highlighted slot or -1. onDraw paints the 27 letters in equal slots, with the current one in
 * KtColor.main, and onTouchEvent turns the finger's y into a slot.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.util.KtColor

/**
 * The A–Z (and #) side index of a contact list. The list tells which row each letter's header
 * sits on (setTitle); touching or sliding over a letter reports it (setOnLetterChanged) and
 * getTitleIndex gives its row.
 */
class KtLetterBar : View {
    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val titles = HashMap<String, Int>()
    private var onLetterChanged: ((letter: String, index: Int) -> Unit)? = null
    /**
     * -1 means no letter is highlighted. It is set while the finger is down and cleared on any
     * other action.
     */
    private var current = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = ktPx(11).toFloat()
        textAlign = Paint.Align.CENTER
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setTitle(letter: String, position: Int) {
        titles[letter] = position
    }

    fun getTitleIndex(letter: String): Int? = titles[letter]

    fun setOnLetterChanged(on: (letter: String, index: Int) -> Unit) {
        onLetterChanged = on
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = height.toFloat() / letters.size
        letters.forEachIndexed { i, s ->
            paint.color = if (i == current) KtColor.main else KtColor.grayDeep
            // Centres each letter's baseline in its slot. Example: a height of 540 gives 27 slots
            // of 20, so letter B (i = 1) with a textSize of 10 sits at 20 + (20 + 10) / 2 = 35.
            canvas.drawText(s, width / 2f, itemHeight * i + (itemHeight + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Maps y to a slot, clamped so drags past either end pick A or #. Example: with a
                // height of 540, y = 130 gives 130 / 540 * 27 = 6.5, which truncates to 6, 'G'.
                // The listener fires only when the slot changes.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != current) {
                    current = index
                    invalidate()
                    onLetterChanged?.invoke(letters[index], index)
                }
            }
            else -> {
                current = -1
                invalidate()
            }
        }
        // Returning true keeps move and up events coming after ACTION_DOWN.
        return true
    }
}
