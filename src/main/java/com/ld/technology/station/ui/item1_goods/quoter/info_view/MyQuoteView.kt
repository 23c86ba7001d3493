/*
 * A quote-record card built in code: a route line made of start and end text, then a three-column
 * list of quote rows, and the whole card is hidden when no quotes are given. Each constructor runs
 * initXML to build the view tree once, and lazy properties later find the named widgets by their
 * string ids. Call setData after construction. It stores quoteType and unit, sets the column
 * headers to match the mode, and passes the parsed MyQuoteBean items to the list. The list's
 * itemConvert reads those stored fields each time it binds a row, so the mode and unit must be set
 * before the items are.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.ld.technology.station.bean.MyQuoteBean
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import org.json.JSONArray

/**
 * Every constructor calls initXML, so the ids that the lazy lookups below depend on exist however
 * the view is created, whether from code or from a layout.
 */
class MyQuoteView : KtLinearLayout {
    constructor(context: Context) : super(context) { initXML() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initXML() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) { initXML() }

    //////////////////////////////////////////////////

    private val activity: BaseActivity by lazy { context as BaseActivity }

    /**
     * These lookups resolve ids added in initXML and run on first access. The cast to the generic
     * list type is not checked for its element type.
     */
    private val listQuoteView: KtLinearListView<MyQuoteBean> by lazy { findView("listQuote") as KtLinearListView<MyQuoteBean> }
    private val textStartArea: KtTextView by lazy { findView("textStartArea") as KtTextView }
    private val textEndArea: KtTextView by lazy { findView("textEndArea") as KtTextView }
    private val textTitle2: KtTextView by lazy { findView("textTitle2") as KtTextView }
    private val textTitle3: KtTextView by lazy { findView("textTitle3") as KtTextView }

    //////////////////////////////////////////////////

    private var quoteType = 0

    /**
     * The unit is used only when quoteType is not 1, as the price suffix in rows. For example, a
     * unit of "吨" gives "元/吨".
     */
    private var unit = ""
    fun setData(
            quoteType: Int,
            unit: String,
            startText: String,
            endText: String,
            js: JSONArray,
    ) {
        // An empty array sets the card to GONE so it takes no space, and returns early. The stored
        // quoteType, unit and list rows keep whatever the previous call left.
        if (js.isEmpty()) {
            visibility = View.GONE
            return
        }
        // Visibility is restored explicitly because an earlier call with an empty array may have
        // hidden the card.
        visibility = View.VISIBLE
        // The mode and unit are stored before setNewData, because row binding reads these fields
        // instead of taking them as arguments.
        this.quoteType = quoteType
        this.unit = unit
        // A quoteType of exactly 1 switches the second and third headers to the fixed-price and
        // quantity labels. Any other value keeps the lowest-quote and own-quote labels that
        // initXML set at first.
        if (quoteType == 1) {
            textTitle2.text = "一口价"
            textTitle3.text = "数量"
        } else {
            textTitle2.text = "目前最低报价"
            textTitle3.text = "我"
        }
        textStartArea.text = startText
        textEndArea.text = endText
        // Each JSON element is converted to a MyQuoteBean, and setNewData swaps in the new rows.
        listQuoteView.setNewData(js.toList(MyQuoteBean::class.java))
    }

    // Whole numbers are shown without a decimal part
    private fun Double.trimZero(): String {
        // toLong drops the fraction. For 9.6 the whole part is 9, the difference is 0.6 and the
        // result is "9.6". For 13.0 the difference is 0.0 and the result is "13".
        val whole = this.toLong()
        return if (this - whole == 0.0) whole.toString() else this.toString()
    }

    //////////////////////////////////////////////////

    private fun initXML() {
        initUI {
            //订单信息顶上部分
            ui_Image {
                height = 23
                marginH = 4.5
                scaleType = ImageView.ScaleType.FIT_XY
                srcRes = R.mipmap.img_order_info_top
            }
            //报价记录
            ui_LinearLayout {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginH = 15
                // The negative top margin pulls the cream panel up so it overlaps the bottom of
                // the header image above it.
                marginTop = -11.5
                bg = "#FEF9EC"
                transZ = "1"
                corner = 3
                //地址
                ui_LinearLayout {
                    marginH = 15
                    marginTop = 12
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.HORIZONTAL
                    //起始地址
                    ui_Text("textStartArea") {
                        textSize = 18
                        bold = true
                        maxLines = 1
                        // Each place name is limited to one line of about seven ems, so both names
                        // and the arrow between them fit in a single centered row.
                        maxEms = 7
                    }
                    //箭头
                    ui_Image {
                        width = 17
                        height = 4
                        marginH = 10
                        srcRes = R.mipmap.icon_line_arrow
                        colorFilter = KtColor.main
                    }
                    //结束地址
                    ui_Text("textEndArea") {
                        textSize = 18
                        bold = true
                        maxLines = 1
                        maxEms = 7
                    }
                }
                //最新报价信息
                ui_Text("textTip") {
                    marginH = 15
                    marginTop = 8
                    marginBottom = 15
                    textSize = 14
                    textColor = 0xFFF9B854.toInt()
                    text = "最新报价信息"
                }
            }
            //报价列表
            ui_LinearLayout {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // The negative margin tucks the white list panel under the cream panel, and only
                // its bottom corners are rounded.
                marginTop = -5
                marginH = 15
                bg = KtColor.white
                corner = 5
                cornerDirect = "bottom"
                //标题行
                ui_LinearLayout {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    marginTop = 18
                    orientation = LinearLayout.HORIZONTAL
                    ui_Text("textTitle1") {
                        // A width of 0 with weight 1 splits the header row into three equal
                        // columns. The item rows use the same setting so their cells line up under
                        // these headers.
                        width = 0
                        weight = 1.0
                        gravity = Gravity.CENTER
                        textSize = 14
                        textColor = 0xFFB98330.toInt()
                        text = TransType.text("车长", "", "船舶")
                    }
                    ui_Text("textTitle2") {
                        width = 0
                        weight = 1.0
                        gravity = Gravity.CENTER
                        textSize = 14
                        textColor = 0xFFB98330.toInt()
                        text = "目前最低报价"
                    }
                    ui_Text("textTitle3") {
                        width = 0
                        weight = 1.0
                        gravity = Gravity.CENTER
                        textSize = 14
                        textColor = 0xFFB98330.toInt()
                        text = "我"
                    }
                }

                //线
                ui_View {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = "1"
                    marginH = 15
                    marginTop = 8
                    bg = 0xFFF9B854.toInt()
                }

                // The itemUI block is the template for every row, and its sample texts are
                // placeholders that itemConvert replaces for each item.
                ui_LinearList<MyQuoteBean>("listQuote") {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    itemUI {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        ui_View("line") {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            height = "1"
                            marginH = 15
                            bg = KtColor.line
                        }
                        ui_LinearLayout {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            orientation = LinearLayout.HORIZONTAL
                            paddingV = 12
                            ui_Text("textLen") {
                                width = 0
                                weight = 1.0
                                gravity = Gravity.CENTER
                                textSize = 14
                                textColor = 0xFFB98330.toInt()
                                bold = true
                                text = "9.6m"
                            }
                            ui_Text("textMinQuote") {
                                width = 0
                                weight = 1.0
                                gravity = Gravity.CENTER
                                textSize = 14
                                text = "50元/吨"
                            }
                            ui_Text("textMyQuote") {
                                width = 0
                                weight = 1.0
                                gravity = Gravity.CENTER
                                textSize = 14
                                text = "55元/吨"
                            }
                        }
                    }
                    // itemConvert runs once per row. findView here resolves the ids inside that
                    // row's own template.
                    itemConvert { position, item ->
                        val line = findView("line") as KtView
                        val textLen = findView("textLen") as KtTextView
                        val textMinQuote = findView("textMinQuote") as KtTextView
                        val textMyQuote = findView("textMyQuote") as KtTextView
                        // The divider is hidden at position 0, so lines appear only between rows
                        // and never above the first row.
                        line.visibility = if (position > 0) View.VISIBLE else View.GONE
                        // The length is shown with trimZero and an "m" suffix, so 9.6 shows as
                        // "9.6m" and 13.0 as "13m". TransType.text chooses between this and
                        // item.shipType.
                        textLen.text = TransType.text("${item.length.trimZero() ?: ""}m", "", item.shipType)
                        // quoteType is read when the row is bound, so it reflects the value stored
                        // by the latest setData call.
                        if (quoteType == 1) {
                            textMinQuote.text = "${item.lowMoney.trimZero() ?: ""}${TransType.oneUnit}"
                            // In fixed-price mode the third column shows the item's count,
                            // followed by TransType.unit.
                            textMyQuote.text = "${item.myCount.toString() ?: ""}${TransType.unit}"
                        } else {
                            textMinQuote.text = "${item.lowMoney.trimZero() ?: ""}元/${unit}"
                            // A myMoney of exactly 0.0 is treated as having no quote of one's own
                            // and shows "无" in place of a price.
                            if (item.myMoney == 0.0) {
                                textMyQuote.text = "无"
                            } else {
                                // For example, a myMoney of 55.0 with the unit "吨" shows "55元/吨".
                                textMyQuote.text = "${item.myMoney.trimZero() ?: ""}元/${unit}"
                            }
                        }
                    }
                }
            }
        }
    }
}
