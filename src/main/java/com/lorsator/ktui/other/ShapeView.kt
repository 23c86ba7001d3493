/*
 * Turns a set of nullable shape settings into a GradientDrawable and uses it as this layout's
 * background. The XML constructors read the ShapeView attributes into the public fields in
 * initXML, then createDrawable maps those fields onto a new GradientDrawable, skipping any that
 * are null. The fields are only read when createDrawable runs, so changing them later has no
 * visible effect until the background is rebuilt. setShape is a separate path that builds the
 * background from a UiShape and ignores these fields.
 */
package com.lorsator.ktui.other

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getFloatOrThrow
import androidx.core.content.res.getIntOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.R
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.util.UiShape

/**
 * 矩形
 * <shape
 *     android:shape="rectangle">
 *     <!-- 设置基础属性 -->
 *     <size android:width="100dp" android:height="50dp" /> <!-- 设置宽度和高度 -->
 *     <corners android:topLeftRadius="10dp" android:topRightRadius="5dp"
 *         android:bottomLeftRadius="5dp" android:bottomRightRadius="10dp" /> <!-- 设置圆角 -->
 *
 *     <!-- 渐变设置 -->
 *     <gradient
 *         android:startColor="#FF0000" android:endColor="#0000FF"
 *         android:centerColor="#00FF00" android:angle="90"
 *         android:type="linear" /> <!-- 渐变起始色、结束色、中心色、角度和渐变类型 -->
 *
 *     <!-- 描边设置 -->
 *     <stroke android:width="2dp" android:color="#FF0000"
 *         android:dashWidth="5dp" android:dashGap="3dp" /> <!-- 描边宽度、颜色、虚线宽度和间隙 -->
 *
 *     <!-- 填充颜色 -->
 *     <solid android:color="#FF0000" /> <!-- 设置形状的填充颜色 -->
 *
 *     <!-- 内边距 -->
 *     <padding android:left="10dp" android:top="10dp" android:right="10dp" android:bottom="10dp" /> <!-- 内边距 -->
 * </shape>
 *
 *
 * type 形状类型
 * gradient 渐变类型 linear/radial/sweep
 * gradientAngle 渐变角度
 * gradientRadius 渐变半径
 * corner 圆角 -dp
 * corners 各圆角 "左上,右上,右下,左下" -dp
 * color 填充色 -color
 * colors 渐变色 "#FF0000,#FFFF00" -color
 * strokeColor 描边颜色
 * strokeWidth 描边宽度
 * strokeDash 描边虚线
 * strokeGap 描边虚线间隔 -dp
 * centerX 中心点X位置百分比(渐变生效) eg:0.5 0.5
 * centerY 中心点Y位置百分比(渐变生效)
 */
class ShapeView : KtFrameLayout {
    //形状类型 rect(矩形) oval(椭圆) ring(环形) line(线)
    var type: String? = null
    //渐变类型 linear(线性) radial(径向) sweep(扫描)
    var gradient: String? = null
    //渐变角度
    var gradientAngle: Int? = null
    //渐变半径
    var gradientRadius: Float? = null
    //形状的所有圆角弧度
    var corner: Float? = null
    //四个圆角的弧度组成的数组 顺序：左上 右上，右下，左下
    var corners: Array<Float>? = null
    //填充色
    var color: Int? = null
    //渐变填充色
    var colors: Array<Int>? = null
    //描边颜色
    var strokeColor: Int? = null
    //描边宽度
    var strokeWidth: Float? = null
    //描边虚线宽度
    var strokeDash: Float? = null
    //描边虚线间隙
    var strokeGap: Float? = null
    //中心点X位置百分比(渐变生效) eg:0.5 0.5
    var centerX: Double? = null
    //中心点Y位置百分比(渐变生效)
    var centerY: Double? = null
    //标准构造函数，用于代码中创建ShapeView
    constructor(context: Context) : super(context) {
        // With no typed array every field stays null, so the background becomes a plain rectangle
        // with no fill and no stroke.
        initXML()
    }

    //通过XML布局文件创建时调用
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Only attributes of the ShapeView styleable are read; any attribute left out of the XML
        // leaves its field null.
        initXML(context.obtainStyledAttributes(attrs, R.styleable.ShapeView))
    }

    //在有样式定义时
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(
            context.obtainStyledAttributes(
                attrs,
                R.styleable.ShapeView,
                defStyleAttr,
                0
            )
        )
    }

    //初始化属性
    private fun initXML(typedArray: TypedArray? = null) {
        // Each attribute sits in its own try block, so a missing or malformed value is logged and
        // skipped without stopping the rest; the getXxxOrThrow calls throw when the attribute is
        // absent.
        typedArray?.also { ta ->
            try {
                // When shape_type is absent, type stays null, and createDrawable treats null as a
                // rectangle as well.
                type = when (ta.getIntOrThrow(R.styleable.ShapeView_shape_type)) {
                    1 -> "line"
                    2 -> "ring"
                    3 -> "oval"
                    else -> "rect"
                }
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
            try {
                corner = ta.getDimensionOrThrow(R.styleable.ShapeView_shape_corner)
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
            try {
                // Each comma-separated number goes through ktPx. A non-numeric entry throws before
                // the assignment, so corners stays null. createDrawable reads indexes 0 to 3, so
                // the string needs at least four entries.
                corners =
                    ta.getStringOrThrow(R.styleable.ShapeView_shape_corners).split(",")
                        .map { ktPx(it.toDouble()).toFloat() }.toTypedArray()
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
            try {
                color = ta.getColorOrThrow(R.styleable.ShapeView_shape_color)
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
            // All gradient settings are nested under colors. If shape_colors is absent, or any
            // entry fails Color.parseColor, then gradient, centre, angle and radius are all
            // skipped and stay null.
            try {
                colors = ta.getStringOrThrow(R.styleable.ShapeView_shape_colors).split(",")
                    .map { Color.parseColor(it) }.toTypedArray()
                gradient =
                    when (ta.getInt(R.styleable.ShapeView_shape_gradient, 0)) {
                        1 -> "radial"
                        2 -> "sweep"
                        else -> "linear"
                    }
                try {
                    centerX = ta.getFloatOrThrow(R.styleable.ShapeView_shape_centerX).toDouble()
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
                try {
                    centerY = ta.getFloatOrThrow(R.styleable.ShapeView_shape_centerY).toDouble()
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
                // This defaults to 0, so any parsed colors list also gets an angle, and therefore
                // a LEFT_RIGHT orientation, in createDrawable.
                gradientAngle = ta.getInt(R.styleable.ShapeView_shape_gradientAngle, 0)
                try {
                    gradientRadius = ta.getDimensionOrThrow(R.styleable.ShapeView_shape_gradientRadius)
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
            try {
                // Width, dash and gap are only read once a stroke colour exists. Width defaults to
                // 1, dash to 0 (a solid line) and gap to ktPx(2.0).
                strokeColor = ta.getColorOrThrow(R.styleable.ShapeView_shape_strokeColor)
                strokeWidth = ta.getDimension(R.styleable.ShapeView_shape_strokeWidth, 1f)
                strokeDash = ta.getDimension(R.styleable.ShapeView_shape_strokeDash, 0f)
                strokeGap = ta.getDimension(R.styleable.ShapeView_shape_strokeGap, ktPx(2.0).toFloat())
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
        }
        // The background is built from the fields just read; it must run after all the reads
        // above.
        background = createDrawable()
    }

    //设置图形
    fun setShape(block: (UiShape.() -> Unit)? = null) {
        // A fresh UiShape configured by block supplies the drawable, and this view's fields are
        // neither read nor updated. A later createDrawable assignment would replace this
        // background.
        background = UiShape().apply {
            block?.invoke(this)
        }.createDrawable()
    }

    //创建图形
    fun createDrawable(): GradientDrawable {
        // A new drawable is built on every call, and a null field leaves the drawable's own
        // default in place.
        return GradientDrawable().apply {
            shape = when (type) {
                "oval" -> {
                    GradientDrawable.OVAL
                }

                "ring" -> {
                    GradientDrawable.RING
                }
                "line" -> {
                    GradientDrawable.LINE
                }
                else -> {
                    GradientDrawable.RECTANGLE
                }
            }
            corner?.also { cornerRadius = it }
            // This is applied after corner, so the per-corner radii win when both are set.
            // cornerRadii takes an x,y pair per corner in the order top-left, top-right,
            // bottom-right, bottom-left, so each value is written twice to give circular corners.
            corners?.also {
                cornerRadii = FloatArray(8) { 0f }.apply {
                    this[0] = it[0]
                    this[1] = it[0]//左上弧度
                    this[2] = it[1]
                    this[3] = it[1]//右上弧度
                    this[4] = it[2]
                    this[5] = it[2]//右下弧度
                    this[6] = it[3]
                    this[7] = it[3]//左下弧度
                }
            }
            // The this@ShapeView qualifier picks the view's field rather than the drawable's own
            // color property. Colors is applied second, so a gradient replaces the solid fill when
            // both are set.
            this@ShapeView.color?.also { setColor(it) }
            this@ShapeView.colors?.also { setColors(it.toIntArray()) }
            strokeColor?.also { sc ->
                val dash = strokeDash
                // When strokeGap is null, the gap reuses the dash length.
                val gap = strokeGap ?: strokeDash
                // A dashed stroke is only used for a non-zero dash. The width is truncated to Int,
                // so 2.7 becomes 2.
                if (dash != null && dash != 0f) {
                    setStroke(strokeWidth?.toInt() ?: 1, sc, dash, gap ?: 6f)
                } else {
                    setStroke(strokeWidth?.toInt() ?: 1, sc)
                }
            }
            // The centre is set only when both coordinates are present, as fractions of the
            // bounds.
            if (centerX != null && centerY != null) {
                setGradientCenter(centerX!!.toFloat(), centerY!!.toFloat())//渐变中心点
            }
            // The radius is only applied for the radial type; linear and sweep ignore
            // gradientRadius.
            gradient?.also {
                gradientType = when (it) {
                    "radial" -> {
                        this@ShapeView.gradientRadius?.also {
                            setGradientRadius(it)//渐变半径
                        }
                        GradientDrawable.RADIAL_GRADIENT
                    }
                    "sweep" -> {
                        GradientDrawable.SWEEP_GRADIENT
                    }
                    else -> {
                        GradientDrawable.LINEAR_GRADIENT
                    }
                }
            }
            gradientAngle?.also {
                // Adding 360 and taking the remainder maps the angle into 0..359, and integer
                // division by 45 picks one of eight bands, rounding down. For example, 100 gives
                // 460 % 360 = 100, then 100 / 45 = 2, which is BOTTOM_TOP; -90 gives 270 / 45 = 6,
                // which is TOP_BOTTOM; 44 stays in band 0. Angles below -360 leave a negative
                // remainder, which also falls to the else branch.
                orientation = when (((it + 360) % 360) / 45) {
                    1 -> {
                        //向右上
                        GradientDrawable.Orientation.BL_TR
                    }
                    2 -> {
                        //往上
                        GradientDrawable.Orientation.BOTTOM_TOP
                    }
                    3 -> {
                        //向左上
                        GradientDrawable.Orientation.BR_TL
                    }
                    4 -> {
                        //向左
                        GradientDrawable.Orientation.RIGHT_LEFT
                    }
                    5 -> {
                        //向左下
                        GradientDrawable.Orientation.TR_BL
                    }
                    6 -> {
                        //向下
                        GradientDrawable.Orientation.TOP_BOTTOM
                    }
                    7 -> {
                        //向右下
                        GradientDrawable.Orientation.TL_BR
                    }
                    else -> {
                        //向右
                        GradientDrawable.Orientation.LEFT_RIGHT
                    }
                }
            }
        }
    }

}
