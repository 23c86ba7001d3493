/*
 * Horizontal progress bar that draws a rounded blue badge with a white border along the track,
 * with a percentage label inside it. Callers use a 0..1000 scale. setProgress raises the value by
 * progressOffset before storing it in the base bar, whose max is 1040, and refreshes the label.
 * getProgress lowers it back, and onDraw places the badge using that lowered value.
 */
package com.ld.technology.station.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar
import com.ld.technology.station.R
import com.lorsator.mvp.ext_app.px

//自定义进度条
class TextProgressBar : ProgressBar {
    /**
     * Used for both the badge fill and the label text, so onDraw switches its colour between blue
     * and white on every pass.
     */
    private lateinit var paintFill : Paint
    private lateinit var paintStroke : Paint

    private var str: String = ""

    private fun initText() {
        progressDrawable = resources.getDrawable(R.drawable.progressbar_blue)
        // max must be set before progress = 0 below, because the overridden setProgress computes
        // the label from max.
        max = 1040
        paintStroke = Paint()
        paintStroke.isAntiAlias = true
        paintStroke.color = Color.WHITE
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = 1f

        paintFill = Paint()
        paintFill.isAntiAlias = true
        paintFill.color = blueColor
        paintFill.textSize = px(9).toFloat()

        progress = 0
    }

    constructor(context: Context?) : super(context, null, android.R.attr.progressBarStyleHorizontal) {
        initText()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initText()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initText()
    }

    /**
     * 偏移量
     */
    companion object {
        private val indicatorWidth = px(30).toFloat()
        private val indicatorHeight = px(15).toFloat()
        private val borderInset = px(1).toFloat()
        private val cornerRadius = px(10).toFloat()
        private val progressOffset = 20
        private val maxOffset = 40
        private val blueColor = 0xff11A3FF.toInt()
    }

    /**
     * Example: setProgress(500) stores 520 in the base bar and sets the label to 50%.
     */
    override fun setProgress(progress: Int) {
        setText(progress)
        super.setProgress(progress + progressOffset)
    }

    override fun getProgress(): Int {
        return super.getProgress() - progressOffset
    }

    /**
     * Draws a rounded indicator with the percentage text at the current progress position.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var mWidth = width.toFloat()
        // The divisor is 1040 - 40 = 1000, so the badge's left edge runs from 0 to width minus
        // badge width. At progress 500 on a bar 330 wide with a badge 30 wide, it starts at 150.
        val toDrawLeft = (mWidth - indicatorWidth) * progress / (max - maxOffset)
        paintFill.color = blueColor

        var rectF = RectF(
            toDrawLeft, borderInset, toDrawLeft + indicatorWidth,
            height - borderInset
        )
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paintFill)
        // The stroke is drawn after the fill so the white border stays on top of the blue.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paintStroke)
        val r = Rect()
        paintFill.getTextBounds(str, 0, str.length, r)

        val x: Float = (toDrawLeft + indicatorWidth / 2f - r.centerX())
        // Centres the text vertically within indicatorHeight, not within the full view height used
        // for the badge rectangle.
        val y: Float = indicatorHeight / 2f - r.centerY()

        paintFill.color = Color.WHITE
        canvas.drawText(str, x, y, paintFill)
    }

    // Formats the percentage text
    private fun setText(progress: Int) {
        // Takes the integer part of progress / 1000 * 100; for example, 333 gives 33%.
        val percent = (progress * 1f / (max - maxOffset) * 100).toInt()
        str = "$percent%"
    }
}
