/*
 * Shows a row of small tag-like text chips in a flex layout, with a 4 by 4 shape as the divider
 * between them. Each constructor calls initXML, which feeds a fixed five-string array to setData.
 * setData clears existing children, builds one chip per array entry and attaches the tree to this
 * view through initUI.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import com.lorsator.json_ext.jsOf
import com.lorsator.ktui.custom.KtFlexLayout
import com.lorsator.ktui.custom.ui_FlexLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import org.json.JSONArray

class LenSignsView : KtFlexLayout {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    private fun initXML() {
        val js = jsOf("7.6m(3辆)", "10.6m(2辆)", "7.7m(3辆)", "8.5m(1辆)", "12.2m(9辆)")
        setData(js)
    }

    fun setData(js: JSONArray) {
        removeAllViews()
        ui_FlexLayout {
            // The divider shape sets only a size, so it acts as spacing between neighbouring
            // chips.
            divider = ui_Shape {
                width = 4
                height = 4
            }
            js?.apply {
                for (i in 0 until this.length()) {
                    // The cast throws if an entry is not a String, so callers must pass an array
                    // of strings only.
                    val text = get(i) as String
                    // into the flex layout: the builders add to their receiver, here the array
                    this@ui_FlexLayout.ui_Text {
                        bg = "#EFF5FF"
                        paddingH = 5
                        paddingV = 1
                        textSize = 14
                        corner = 2
                        textColor = KtColor.text
                        this.text = text
                    }
                }
            }
        }.initUI(context, this)
    }
}
