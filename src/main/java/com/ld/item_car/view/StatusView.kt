/*
 * Text label that shows a status name inside a thin rounded outline in the status colour, with
 * both taken from Const. Setting status updates the text, colour and background and makes the view
 * visible. initXML applies status 0 for styling, then schedules a delayed check that hides the
 * view unless a caller assigns a status before it runs.
 */
package com.ld.item_car.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_java.delay
import com.tencent.qcloud.tuicore.ld.Const

/**
 * 状态显示UI
 */
class StatusView : AppCompatTextView {

    /**
     * True only once a caller assigns status; initXML resets it after its own assignment.
     */
    private var statusSet = false

    var status = 0
        set(value) {
            field = value
            statusSet = true
            visibility = View.VISIBLE
            text = Const.statusName(status)
            val color = Const.statusColor(status)
            // The outline is rebuilt on each assignment, so its colour always matches the text.
            background = statusBg(color)
            setTextColor(color)
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
        setPadding(px(6), px(2), px(6), px(2))
        textSize = 13f
        // The setter makes the view visible and applies text and colours. The delayed call then
        // hides it unless status has been assigned in the meantime.
        status = 0
        // Without this reset, the initial assignment would count as a real status, and the view
        // would never hide.
        statusSet = false
        delay { if (!statusSet) visibility = View.GONE }
    }

    private fun statusBg(color: Int): Drawable {
        return ui_Shape {
            corner = 2
            strokeWidth = 1
            strokeColor = color
        }.createDrawable()
    }
}
