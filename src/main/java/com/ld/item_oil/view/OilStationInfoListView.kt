/*
 * Builds a vertical list that shows each Bean as a bordered row, with a name on the left and a red
 * price plus a fixed unit label on the right. It also shows an image-and-caption placeholder when
 * the list is empty. Each constructor calls initXML, which describes the views through the ktui
 * DSL. In that description, emptyUI and itemUI define the layouts, itemConvert fills a row's views
 * from one Bean, and initUI attaches the result to this view.
 */
package com.ld.item_oil.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ld.item_oil.ui.oil1.OilStationInfoActivity
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.R
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape

class OilStationInfoListView : KtLinearListView<Bean> {
    /**
     * All three constructors call initXML, so the same layout is built whether the view is created
     * in code or inflated from XML with or without a style attribute.
     */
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

    private val activity by lazy { context as OilStationInfoActivity }

    private fun initXML() {
        // The whole builder block must end in initUI with this view as the parent; otherwise the
        // described layouts are never attached.
        ui_LinearList<Bean> {
            // Placeholder shown while the station has no oil products
            emptyUI = ui_LinearLayout {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER_HORIZONTAL
                paddingTop = 20
                paddingBottom = 50

                ui_Image {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = 90
                    srcRes = R.mipmap.img_empty_order
                }

                ui_Text {
                    marginTop = 18
                    textSize = 12
                    textColor = KtColor.grayLight
                    text = "暂未上架油品，敬请期待"
                }
            }
            itemUI {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginBottom = 15
                marginH = 15
                bg = ui_Shape {
                    color = KtColor.bg
                    corner = 5
                    strokeColor = KtColor.line
                }

                // The right margin of 120 reserves room for the right-aligned price block, so a
                // long name stops short of it instead of running underneath.
                ui_Text("textName") {
                    marginLeft = 15
                    marginRight = 120
                    paddingV = 18
                    textSize = 16
                    layoutGravity = Gravity.CENTER_VERTICAL
                    // This sample name and the sample price are overwritten by itemConvert for
                    // every bound row.
                    text = "0#柴油法国德国"
                }

                ui_LinearLayout {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutGravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

                    marginRight = 15
                    orientation = LinearLayout.HORIZONTAL
                    ui_Text("textPrice") {
                        textSize = 22
                        bold = true
                        textColor = KtColor.red
                        text = "47.60"
                    }
                    ui_Text {
                        textSize = 16
                        textColor = KtColor.red
                        text = "元/升"
                    }
                }
            }

            // Runs once per bean; the string ids must match the ones given in itemUI, because
            // findView looks views up by those names.
            itemConvert { index, bean ->
                val textName = findView<KtTextView>("textName")
                val textPrice = findView<KtTextView>("textPrice")

                textName.setText(bean.oilName)
                textPrice.setText(bean.oilPrice)
            }
        }.initUI(context, this)
    }
}
