/*
 * Rebuilds a row of small colored tags on each setData call. One tag comes from the settlement
 * type, followed by one tag per comma-separated entry in the string. The tags are laid out in a
 * nested flex layout with 6×6 spacing.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import com.lorsator.ktui.custom.KtFlexLayout
import com.lorsator.ktui.custom.ui_FlexLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape

class SignsView : KtFlexLayout {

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

    }
fun setData(settlementType: Int, s: String) {
// Clearing first makes each call replace the earlier tags rather than add to them.
removeAllViews()
    ui_FlexLayout{
        divider=ui_Shape {
            width=6
            height=6
        }
        // Only the value 1 gets the orange tag, and every other value, including 0 or negatives,
        // gets the green one.
        if (settlementType==1) {

            ui_Text{
                bg = "#FFF0E0"
                paddingH = 8.5
                paddingV = 2
                textSize = 12
                corner = 3
                textColor=0xFFFF8400.toInt()
                text="公司"


            }


        }else{

            ui_Text{
                bg = "#EAFFE0"
                paddingH = 8.5
                paddingV = 2
                textSize = 12
                corner = 3
                textColor=0xFF17A600.toInt()
                text="个人"
            }

        }

        // Without this check, splitting an empty string would yield one empty entry and draw a
        // blank tag. "a,b" gives two tags, but "a,,b" still gives an empty middle tag.
        if(s.isNotEmpty())
        s.split(",").forEach {  string->

            ui_Text{
                bg = "#E8F0FF"
                paddingH = 8.5
                paddingV = 2
                textSize = 12
                corner = 3
                textColor=KtColor.main
                text=string+""
            }

        }


    }.initUI(context, this)
}

}
