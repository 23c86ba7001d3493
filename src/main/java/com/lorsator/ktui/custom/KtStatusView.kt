/*
 * Measures as a full-width bar whose height equals the system status bar height, so it can act as
 * a spacer under the status bar.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

open class KtStatusView : View {
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML(typedArray: TypedArray? = null) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) //填充手机宽度
        // The height is looked up by name in the system resources on every measure, ignoring the
        // height spec and any XML attributes.
        val stateHigh = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android") //获取状态栏高度的资源id
        val height = Resources.getSystem().getDimensionPixelSize(stateHigh) //根据资源ID获取响应的尺寸值
        setMeasuredDimension(width, height)
    }
}
