/*
 * Two-tab selector whose item layout, text binding and selection styling are set up once in
 * initXML, which every constructor calls. The base KtTabView appears to feed each entry of datas
 * through itemConvert to fill the "text" view, and onItemSelect restyles that view when its
 * selection changes.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTabView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor

class GoodsTabView : KtTabView {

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
        // Each item is a frame with one text view found by its tag "text"; width -2 is Android's
        // wrap-content value, so the text sizes to its label.
        itemUI = this.ui_FrameLayout {
            ui_Text("text") {
                textSize = 20
                width = -2
                paddingH = 15
                layoutGravity = Gravity.CENTER
            }
        }
        // The cast holds because datas below is filled with Strings only.
        itemConvert = { view: View, i: Int, bean: Any? ->
            view.findView<KtTextView>("text").setText(bean as String)
        }
        // The selected item gets solid white, bold text; the others get semi-transparent white,
        // plain text.
        onItemSelect = { view: View, b: Boolean, i: Int, bean: Any? ->
            view.findView<KtTextView>("text").apply {
                if (b) {
                    setTextColor(KtColor.white)
                } else {
                    setTextColor(0x66FFFFFF)
                }
                setBold(b)
            }

        }
        // Two fixed labels, assigned last so the item layout and callbacks above exist before data
        // is set.
        datas = listOf("陆运", "水运")
    }
}
