package com.ld.library.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.ld.library.R
import com.lorsator.ktui.util.KtColor
import com.lorsator.logger.LoeLogger
import kotlin.math.max

/**
 * 歪斜View
 */
class SkewView : View {
    private var skewX = 0F
    private var skewY = 0F
    //最终的宽高
    private var w = 0F
    private var h = 0F
    //倾斜后绘制区域的宽高
    private var w2 = 0F
    private var h2 = 0F
    private var bitmap: Bitmap? = null
    private val paint: Paint = Paint()

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.SkewView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.SkewView, defStyleAttr, 0))
    }

    private fun initXML(typedArray: TypedArray? = null) {
        paint.isAntiAlias = true                //抗锯齿
        paint.color = KtColor.red               //背景色
        typedArray?.apply {
            // A missing attribute keeps the current value, 0, which means no skew on that axis.
            skewX = getFloat(R.styleable.SkewView_skewX, skewX)
            skewY = getFloat(R.styleable.SkewView_skewY, skewY)
        }
        bitmap = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        w = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        h = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        //备份背景图片
        if (bitmap == null && background != null && w > 0 && h > 0) {
            // The background is rendered once into a bitmap at the measured size, once that size is
            // known. It is then replaced with a transparent colour so the view's own background pass
            // no longer paints it. The null check means later measures do not repeat this.
            bitmap = background?.toBitmap(w.toInt(),h.toInt(),Bitmap.Config.ARGB_8888)
            setBackground(null)
            setBackgroundColor(KtColor.alpha)
        }
        //计算绘制区域宽高
        val maxSkew = max(skewX, skewY)
        // For example, w = h = 300 with skewX = 0.5 gives w2 = h2 = 200. The skewed far corner
        // then lands at x = 200 + 0.5 × 200 = 300.
        w2 = w/(1+maxSkew)
        h2 = h/(1+maxSkew)
        LoeLogger.d("$w - $h    $w2 - $h2")
        // Spec sizes are used whatever the measure mode.
        setMeasuredDimension(w.toInt(), h.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //倾斜
        canvas.skew(skewX, skewY)
        //绘制矩形
        canvas.drawRect(0f,0f,w2,h2,paint)
    }

}
