/*
 * A horizontal step indicator built on a KtLinearListView of strings, where each label becomes an
 * equal-width cell with a circle icon between two connector lines and a caption below. Every
 * constructor calls initXML, which declares the row and cell layout, and the convert block then
 * styles each cell by its position. The cell whose position equals index gets the selected icon
 * and main colour, while the others get the gray ones.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ld.technology.station.R
import com.lorsator.ktui.findView
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtView
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity

class TabProgressView : KtLinearListView<String> {
    private val activity: BaseActivity by lazy { context as BaseActivity }
    /**
     * Position of the highlighted step, compared with each cell's position in itemConvert; 0
     * highlights the first label, and a value outside 0..3 highlights none.
     */
    var index = 0

    /**
     * The ...0 image and colour style steps that are not current, and the ...1 pair styles the
     * step equal to index.
     */
    val selectImage0 = R.mipmap.icon_select_circle_0

    val selectImage1 = R.mipmap.icon_select_circle_1
    val selectColor0 = KtColor.gray

    val selectColor1 = KtColor.main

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
        // Declares the row and its cell template; the trailing initUI(context, this) builds it
        // into this view.
        ui_LinearList<String> {
            padding = 10
            orientation = LinearLayout.HORIZONTAL
            bgRes = R.drawable.shape_white_corner5
            // item布局
            itemUI {
                // Zero width with weight 1.0 splits the row equally, so four labels get a quarter
                // each.
                width = 0
                weight = 1.0
                ui_LinearLayout {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.CENTER
                    paddingV = 15
                    ui_LinearLayout {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        orientation = LinearLayout.HORIZONTAL
                        ui_View("line1") {
                            height = 1
                            width = 0
                            weight = 1.0
                            // A 10.5 top margin plus half of the 1-high line gives 11, centring
                            // the line on the 22-high icon.
                            marginTop = 10.5
                            bg = KtColor.line
                        }
                        ui_Image("imageView") {
                            width = 22
                            height = 22
                            // Placeholder that itemConvert replaces for every cell.
                            srcRes = R.mipmap.icon_select_circle_1
                        }
                        ui_View("line2") {
                            height = 1
                            width = 0
                            weight = 1.0
                            marginTop = 10.5
                            bg = KtColor.line
                        }
                    }
                    ui_Text("textView") {
                        text = "调度审核"
                        marginTop = 12
                    }
                }
            }
            // item赋值逻辑
            itemConvert { i, bean ->
                findView<KtView>("line1").visibility = if (i == 0) View.INVISIBLE else View.VISIBLE
                // line1 is hidden for the first cell and line2 for the last, so connectors only
                // join neighbouring steps.
                findView<KtView>("line2").visibility = if (i == this@TabProgressView.list.size - 1) View.INVISIBLE else View.VISIBLE
                findView<KtImageView>("imageView").setImageResource(if (this@TabProgressView.index == i) selectImage1 else selectImage0)
                findView<KtTextView>("textView").setTextColor(if (this@TabProgressView.index == i) selectColor1 else selectColor0)
                findView<KtTextView>("textView").text = bean
            }
            // Four step labels, giving cell positions 0 to 3.
            datas = listOf("调度审核", "运输中", "运输完成", "尾款结算")
        }.initUI(context, this)
    }
}
