/*
 * Shows a row of five star icons and lets callers set a rating. Each constructor calls initXML so
 * the icons exist before star is assigned. The star setter then walks the layout's children in
 * order and picks one of three backgrounds for each from the rating.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import com.ld.technology.station.R
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_View

class StarView : KtLinearLayout {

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

    // Rating in half-star steps: each child shows full, half or empty.
    var star: Int = 0
        set(value) {
            field = value
            // Halving turns the value into stars. For example, 7 gives s = 3.5, so children 0–2
            // get icon_star_2, child 3 (3.5 > 3 but not > 3.5) gets icon_star_1 and child 4 gets
            // icon_star_0. Zero or negative values leave every child on icon_star_0.
            val s = value / 2.0
            var i = 0
            for (v in children) {
                when {
                    s > i + 0.5 -> v.setBackgroundResource(R.mipmap.icon_star_2)
                    s > i -> v.setBackgroundResource(R.mipmap.icon_star_1)
                    else -> v.setBackgroundResource(R.mipmap.icon_star_0)
                }
                i++
            }
        }


    /**
     * Builds five 13×13 views spaced by a right margin of 3, all starting on icon_star_0.
     */
    private fun initXML() {
        ui_LinearLayout {
            orientation = LinearLayout.HORIZONTAL
            ui_View {
                height = 13
                width = 13
                marginRight = 3
                bgRes = R.mipmap.icon_star_0
            }
            ui_View {
                height = 13
                width = 13
                marginRight = 3
                bgRes = R.mipmap.icon_star_0
            }
            ui_View {
                height = 13
                width = 13
                marginRight = 3
                bgRes = R.mipmap.icon_star_0
            }
            ui_View {
                height = 13
                width = 13
                marginRight = 3
                bgRes = R.mipmap.icon_star_0
            }
            // The last view has no right margin, so no gap trails the row.
            ui_View {
                height = 13
                width = 13
                bgRes = R.mipmap.icon_star_0
            }
        }.initUI(context, this)
    }

}
