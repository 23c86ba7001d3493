package com.ld.library.selectlocation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Map thumbnail of one point, as in the chat location bubble. There are no map tiles here, so it
 * shows a plain map-coloured box with the point as a pin in its middle.
 */
class MapImageView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var latitude = 0.0
        private set
    var longitude = 0.0
        private set

    private val pinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3D7EFF") }

    fun setPosition(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Half as high as wide, like a static map image
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.parseColor("#FFE8EEF2"))
        canvas.drawCircle(width / 2f, height / 2f, height / 10f, pinPaint)
    }
}
