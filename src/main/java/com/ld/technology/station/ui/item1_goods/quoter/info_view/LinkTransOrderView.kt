/*
 * A white rounded card that lists the orders linked to one order, with its layout built in code by
 * initXML. setData stores the order id, hides the card when the array is empty, and otherwise
 * fills the title count and turns the array into LinkOrderBean rows. The "查看更多" button opens a
 * list screen chosen by TransType.type and passes the stored order id. Each row opens a detail
 * screen with its own bean id. Call setData after construction so that orderID is set before the
 * button is tapped.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.ld.technology.station.bean.LinkOrderBean
import com.ld.technology.station.ui.item1_goods.driver.LinkTransOrderActivity
import com.ld.technology.station.ui.item1_goods3.driver.LinkTransOrder3Activity
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtShape
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import org.json.JSONArray

/**
 * 关联运单列表
 */
class LinkTransOrderView : KtLinearLayout {

    private val activity: BaseActivity by lazy { context as BaseActivity }

    constructor(context: Context) : super(context) {
        // Every constructor builds the same tree, so the lazy lookups of textTitle, buttonMore and
        // listView can always find their ids on first access.
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initXML()
    }

    /**
     * These lazy lookups use the string ids passed to ui_Text and ui_LinearList in initXML, and
     * they resolve only when first read.
     */
    private val textTitle: KtTextView by lazy { findView("textTitle") as KtTextView }
    private val buttonMore: KtTextView by lazy { findView("buttonMore") as KtTextView }
    private val listView: KtLinearListView<LinkOrderBean> by lazy { findView("listView") as KtLinearListView<LinkOrderBean> }
    /**
     * Starts empty, so a tap on buttonMore before any setData call sends "" as the id.
     */
    private var orderID: String = ""
    /**
     * count is shown as given and can differ from the number of rows in js. An empty js hides the
     * whole view before the title and list are touched; rows show it again.
     */
    fun setData(orderID: String, count: Int, js: JSONArray) {
        this.orderID = orderID
        if (js.isEmpty()) {
            this.visibility = View.GONE
            return
        }
        // Needed because an earlier call with an empty array left the card GONE.
        this.visibility = View.VISIBLE
        textTitle.text = "关联运单（${count}）"
        // setNewData replaces the rows from any earlier call rather than adding to them.
        listView.setNewData(js.toList<LinkOrderBean>())
    }

    private fun initXML() {
        initUI {
            bgRes = R.drawable.shape_white_corner5
            ui_LinearLayout {
                width = -1
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                ui_Text("textTitle") {
                    width = 0
                    weight = 1.0
                    marginLeft = 15
                    marginV = 15
                    textSize = 18
                    bold = true
                    // This placeholder stays only until setData writes the real count.
                    text = "关联运单（10）"
                }
                ui_Text("buttonMore") {
                    textSize = 15
                    textColor = KtColor.main
                    paddingH = 15
                    paddingV = 15
                    isAlphaClick = true
                    text = "查看更多"
                    onClick {
                        // Only types 1 and 3 open a screen; any other value makes the tap do
                        // nothing.
                        when (TransType.type) {
                            1 -> {
                                // orderID is read when the button is tapped, so the id from the
                                // latest setData call is sent.
                                openIntent(LinkTransOrderActivity::class).putExtra("id", orderID)
                                    .start()
                            }
                            3 -> {
                                openIntent(LinkTransOrder3Activity::class).putExtra("id", orderID)
                                    .start()
                            }
                            else -> {}
                        }
                    }
                }

            }
            // An 85 by 7 accent bar. The marginTop of -23 pulls it up under the title text, and
            // transZ "-1" draws it behind that text.
            ui_View {
                width = 85
                height = 7
                marginLeft = 15
                marginTop = -23
                transZ = "-1"
                bg = ui_Shape {
                    // The gradient runs left to right, from opaque blue to a colour value of 0,
                    // which is fully transparent.
                    colors = arrayOf(0xFF226AFF.toInt(), 0)
                    gradientAngle = 0
                }
            }
            ui_LinearList<LinkOrderBean>("listView") {
                width = -1
                marginTop = 5
                divider = KtShape.line
                dividerPadding = 15
                itemUI {
                    width = -1
                    height = 71
                    isAlphaClick = true
                    ui_Text("textCarInfo") {
                        textSize = 15
                        marginTop = 15
                        marginLeft = 15
                        text = "9.6m车：浙A12345(黄)"
                    }
                    ui_Text("textDriver") {
                        textSize = 15
                        // The row is 71 high, and this margin of 40 places the driver line below
                        // the car line, which sits at 15. Status is aligned to the right of the
                        // same row.
                        marginTop = 40
                        marginLeft = 15
                        text = "承运司机：张师傅"
                    }
                    ui_Text("textStatus") {
                        textSize = 15
                        text = "状态"
                        textColor = KtColor.green
                        paddingH = 15
                        paddingV = 15
                        layoutGravity = Gravity.RIGHT
                        imageWidth = 12
                        imageHeight = 12
                        imagePadding = 7
                        imageDirect = "right"
                        imageRes = R.mipmap.kt_arrow_right_black
                    }
                }
                // Runs once per bean. findView here looks inside the current row, not the whole
                // card.
                itemConvert { _, bean ->
                    val carInfo = findView("textCarInfo") as KtTextView
                    val driver = findView("textDriver") as KtTextView
                    val status = findView("textStatus") as KtTextView
                    // whole lengths are shown without a decimal part
                    val length = bean.length
                    val lengthText =
                        if (length - length.toLong() == 0.0) length.toLong().toString() else length.toString()
                    carInfo.text =
                        TransType.text("${lengthText}m车：${bean.getName()}", "", bean.shipName)
                    driver.text = TransType.text("承运司机：${bean.dirver}", "", "船长：${bean.carrigeUser}")
                    status.text = bean.getStatusText()
                    status.setTextColor(bean.getStatusColor())
                    // The listener is set again on every convert and captures this bean, so a
                    // reused row opens the bean it currently shows.
                    setDelayClickListener {
                        openIntent(TransOrderInfoActivity::class).putExtra("id", bean.id).start()
                    }
                }
            }

        }
    }
}
