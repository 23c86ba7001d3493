/*
 * Builds a horizontal bar in code: a text that takes the spare width and, to its right, a button.
 * The two views are looked up later by their string keys. Each constructor runs initXML once, so
 * setText and setOnLookListener can find "textFloat" and "buttonLook" at any time after
 * construction.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor

/**
 * Floating bar over the goods hall telling the user about a waybill in progress, with a "查看" button.
 */
class OrderFloatView : KtLinearLayout {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * Declares the tree and attaches it under this layout. The string given to each ui_Text is the
     * key that findView looks up, so renaming one means renaming its lookup below.
     */
    private fun initXML() {
        ui_LinearLayout {
            width = -1
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            paddingH = 15
            paddingV = 10
            bg = 0xFFFFF9ED.toInt()
            ui_Text("textFloat") {
                // Width 0 with weight 1 lets the text take whatever the button leaves, so a long
                // message narrows the text and not the button.
                width = 0
                weight = 1.0
                textSize = 14
                textColor = KtColor.text
            }
            ui_Text("buttonLook") {
                paddingH = 12
                paddingV = 5
                isAlphaClick = true
                textSize = 13
                textColor = KtColor.white
                bg = KtColor.main
                corner = 3
                text = "查看"
            }
        }.createView(context, this)
    }

    fun setText(s: String) {
        findView<KtTextView>("textFloat").text = s
    }

    /**
     * Replaces any earlier listener on the button; a tap only forwards to on, with no argument.
     */
    fun setOnLookListener(on: () -> Unit) {
        findView<KtTextView>("buttonLook").setOnClickListener { on() }
    }
}
