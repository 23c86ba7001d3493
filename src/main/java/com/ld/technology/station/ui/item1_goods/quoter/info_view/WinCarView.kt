/*
 * Shows a white rounded card titled with the 中标车型 label, with a list that has one row for each
 * MyQuoteBean. setData hides the card when the array is empty; otherwise it turns the JSON into
 * beans and passes them to the list. Each constructor calls initXML once to build the layout.
 * initXML tags child views with string names so that the lazy listView and the row binder in
 * itemConvert can find them later. Each row shows a length or ship label, a progress bar and two
 * counts.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.ld.technology.station.bean.MyQuoteBean
import com.ld.technology.station.view.TextProgressBar
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtShape
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import org.json.JSONArray

/**
 * 中标车型
 */
class WinCarView : KtLinearLayout {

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

    private val activity by lazy { context as BaseActivity }
    /**
     * Lazy because the "listView" child exists only after initXML has run in the constructor, so
     * the lookup must wait until first use.
     */
    private val listView by lazy { findView<KtLinearListView<MyQuoteBean>>("listView") }

    /**
     * An empty array collapses the whole card, title included. A non-empty one makes the card
     * visible again and replaces all rows.
     */
    fun setData(js: JSONArray) {
        if (js.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        listView.setNewData(js.toList())
    }

    private fun initXML() {
        initUI {
            bgRes = R.drawable.shape_white_corner5
            ui_Text {
                marginLeft = 15
                marginTop = 15
                textSize = 18
                bold = true
                text = TransType.text("中标车型", "", "中标船舶")
            }
            ui_View {
                width = 85
                height = 7
                marginLeft = 15
                // The negative top margin pulls this strip up under the title text, and the -1 Z
                // translation draws it behind the text.
                marginTop = -8
                transZ = "-1"
                bg = ui_Shape {
                    // The gradient goes from the opaque blue colour to 0, which is fully
                    // transparent.
                    colors = arrayOf(0xff11a3ff.toInt(), 0)
                    gradientAngle = 0
                }
            }
            ui_LinearList<MyQuoteBean>("listView") {
                width = -1
                marginH = 15
                marginTop = 5
                divider = KtShape.line
                // Builds the layout for one row. The placeholder texts here are always overwritten
                // by itemConvert when a row is bound.
                itemUI {
                    width = -1
                    ui_LinearLayout {
                        width = -1
                        paddingV = 17
                        ui_Text("textLen") {
                            textSize = 17
                            bold = true
                            text = "车长：22m"
                        }
                        ui_CustomView("progressBar") {
                            width = -1
                            height = 16
                            marginTop = 12
                            paddingV = 3
                            loadView {
                                TextProgressBar(context)
                            }
                        }
                        ui_LinearLayout {
                            width = -1
                            // horizontal
                            orientation = 0
                            marginTop = 10
                            ui_Text("text1") {
                                width = 0
                                weight = 1.0
                                textSize = 14
                                textColor = KtColor.grayDeep
                                text = "报价：0辆"
                            }
                            ui_Text("text2") {
                                textSize = 14
                                textColor = KtColor.grayDeep
                                text = "待承运：0辆"
                            }
                        }
                    }
                }
                // Runs for each row. It looks up the named views inside that row and fills them
                // from the bean.
                itemConvert { _, data ->
                    findView<KtTextView>("textLen").setText(
                        TransType.text(
                            "车长：${data.length}m",
                            "",
                            data.shipType
                        )
                    )
                    val bar = findView<TextProgressBar>("progressBar")
                    val num1 = findView<KtTextView>("text1")
                    val num2 = findView<KtTextView>("text2")
                    // The zero check avoids dividing by zero when nothing was quoted, and the bar
                    // then stays empty.
                    if (data.myCount == 0) {
                        bar.progress = 0
                    } else {
                        // Gives the share of quoted units no longer waiting, in thousandths, with
                        // integer division. For example, myCount 4 and waitAccount 1 give 3 * 1000
                        // / 4 = 750.
                        bar.progress =
                            (data.myCount - data.waitAccount) * 1000 / data.myCount
                    }
                    num1.text = "报价：${data.myCount}${TransType.unit}"
                    num2.text = "待承运：${data.waitAccount}${TransType.unit}"
                }
            }
        }
    }
}
