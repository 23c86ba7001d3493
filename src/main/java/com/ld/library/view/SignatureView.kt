/*
 * Collects a hand signature. Touch events add to one Path that onDraw paints, and clear resets it.
 * isSign reports whether any stroke has moved, and save renders the same Path onto a white bitmap
 * written as a PNG. All strokes share one Path and one Paint in view coordinates, so the saved
 * image matches what is on screen.
 */
package com.ld.library.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.io.FileOutputStream

/**
 * Hand-signature pad: finger strokes are drawn in black; save writes them as a PNG on white.
 */
class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val path = Path()
    /**
     * This is set only on a move, so a bare tap adds just a moveTo and still leaves the view
     * counted as unsigned.
     */
    private var signed = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true for ACTION_DOWN keeps the following move events coming to this view.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                signed = true
            }
            else -> return super.onTouchEvent(event)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    fun clear() {
        path.reset()
        signed = false
        invalidate()
    }

    fun isSign(): Boolean = signed

    fun save(path: String) {
        // Both sizes are kept at 1 or more because createBitmap rejects a zero size, as a view has
        // before layout.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(this.path, paint)
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
