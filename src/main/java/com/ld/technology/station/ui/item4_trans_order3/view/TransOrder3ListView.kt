/*
 * Renders a scrolling list of TransOrder3Bean cards and opens a detail screen when a card is
 * tapped. Each constructor calls initXML, which registers listItemUI as the per-row template and
 * listItemConvert as the binder that fills a row from its bean. The template tags its changing
 * texts with string keys, and the binder looks them up by the same keys, so a renamed tag must be
 * renamed in both places. The sample texts in the template are placeholders that binding
 * overwrites for every tagged view.
 */
package com.ld.technology.station.ui.item4_trans_order3.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.ld.technology.station.R
import com.ld.technology.station.bean.TransOrder3Bean
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_GridLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener

class TransOrder3ListView : KtListView<TransOrder3Bean> {
    private val activity: BaseActivity by lazy { context as BaseActivity }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * Runs from the constructor body, after property initializers have run, so listItemUI is
     * already built when it is assigned here. A value of -1 matches Android's MATCH_PARENT
     * constant.
     */
    private fun initXML() {
        initUI {
            width = -1
            height = -1
            scrollbars = 1
            listPaddingTop = 12
            itemUI = listItemUI
            // The first lambda argument is ignored. The receiver `this` is the row's root layout,
            // and it is passed on as the view to bind.
            itemConvert { _, index, item ->
                listItemConvert(this, index, item)
            }
        }
    }

    /**
     * Builds a single card template that the list reuses for every row. Only the views given a
     * string tag are rebound. Untagged texts, such as the "承运船长" label and the "查看详情" link, keep
     * these fixed values for every item.
     */
    private val listItemUI = ui_FrameLayout {
        width = -1
        isAlphaClick = true
        ui_LinearLayout {
            width = -1
            marginH = 15
            marginBottom = 12
            bgRes = R.drawable.shape_white_corner5
            ui_LinearLayout {
                width = -1
                height = 45
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                ui_Text("textCode") {
                    width = 0
                    weight = 1.0
                    textSize = 14
                    marginLeft = 15
                    text = "运单编号：202303261586816111"
                }
                ui_Text("textStatus") {
                    textSize = 14
                    marginRight = 15
                    marginLeft = 10
                    textColor = KtColor.main
                    text = "状态"
                }
            }
            // Lays the texts out in two columns, filled left to right: the first row holds the
            // vehicle length and a fixed label, and the second holds the ship name and the captain
            // name. Each cell has width 0 and a column weight of 1, so both columns share the
            // width equally.
            ui_GridLayout {
                width = -1
                columnCount = 2
                padding = 15
                marginH = 15
                bg = 0xFFF5F7FB.toInt()
                corner = 5
                ui_Text("textLen") {
                    width = 0
                    layoutColumnWeight = 1.0
                    textSize = 14
                    text = "9.6m车"
                }
                ui_Text {
                    width = 0
                    layoutColumnWeight = 1.0
                    textSize = 14
                    text = "承运船长"
                }
                ui_Text("textShipName") {
                    width = 0
                    marginTop = 6
                    layoutColumnWeight = 1.0
                    textSize = 17
                    bold = true
                    // The hint only shows when the bound text is empty, so an empty shipName shows
                    // "待指派" instead.
                    hint = "待指派"
                    text = "徐某某"
                }
                ui_Text("textDriver") {
                    width = 0
                    marginTop = 6
                    layoutColumnWeight = 1.0
                    textSize = 17
                    bold = true
                    hint = "待指派"
                    text = "徐某某"
                }
            }
            ui_LinearLayout {
                width = -1
                marginTop = 15
                marginLeft = 15
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                ui_Text {
                    textSize = 14
                    textColor = KtColor.grayDeep
                    text = "报价人："
                }
                ui_Text("textUser") {
                    marginLeft = 2
                    textSize = 14
                    text = "卡卡西"
                }
                ui_Text("textPhone") {
                    textSize = 14
                    marginLeft = 5
                    textColor = KtColor.gray
                    text = "13800000000"
                }
            }
            ui_LinearLayout {
                width = -1
                marginTop = 8
                marginBottom = 16
                marginLeft = 15
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                ui_Text("textPriceType") {
                    textSize = 14
                    textColor = KtColor.grayDeep
                    text = "一口价："
                }
                ui_Text("textPrice") {
                    marginLeft = 2
                    textSize = 17
                    marginBottom = "1"
                    bold = true
                    textColor = KtColor.red
                    text = "5000"
                }
                ui_Text("textUnit") {
                    width = 0
                    weight = 1.0
                    textSize = 14
                    marginLeft = 1
                    textColor = KtColor.gray
                    text = "元/车"
                }
                ui_Text {
                    textSize = 14
                    text = "查看详情"
                    textColor = KtColor.gray
                    marginRight = 15
                    layoutGravity = Gravity.RIGHT
                    imageWidth = 12
                    imageHeight = 12
                    imagePadding = 6
                    imageDirect = "right"
                    imageRes = R.mipmap.kt_arrow_right_black
                }
            }
        }
    }

    /**
     * Looks up every tagged child again on each bind, then overwrites its text. Each row's values
     * therefore come only from the current item, even when a recycled view still holds an earlier
     * item's texts.
     */
    private fun listItemConvert(itemUI: KtFrameLayout, index: Int, item: TransOrder3Bean) {
        val textCode = itemUI.findView<KtTextView>("textCode")
        val textStatus = itemUI.findView<KtTextView>("textStatus")
        val textLen = itemUI.findView<KtTextView>("textLen")
        val textShipName = itemUI.findView<KtTextView>("textShipName")
        val textDriver = itemUI.findView<KtTextView>("textDriver")

        val textUser = itemUI.findView<KtTextView>("textUser")
        val textPhone = itemUI.findView<KtTextView>("textPhone")
        val textPriceType = itemUI.findView<KtTextView>("textPriceType")
        val textPrice = itemUI.findView<KtTextView>("textPrice")
        val textUnit = itemUI.findView<KtTextView>("textUnit")

        textCode.text = "运单编号：${item.sysTranNum}"
        textStatus.text = item.statusTxt
        // The per-item colour replaces the template's default KtColor.main.
        textStatus.setTextColor(item.statusColor)

        textLen.text = item.shipType
        textShipName.text = item.shipName
        textDriver.text = item.captainName

        textUser.text = item.name

        // Mask the middle digits of the phone number; show it unchanged if it is too short
        val mobilePhone = try {
            // For an 11-digit number such as 13800000000, this keeps "138" and "0000", giving
            // "138****0000". Input of exactly 7 characters keeps just the first three plus the
            // asterisks. Anything shorter makes substring(7) throw, so the catch shows the raw
            // value.
            val preMobile = item.mobilePhone.substring(0, 3)
            val postMobile = item.mobilePhone.substring(7)
            "$preMobile****$postMobile"
        } catch (e: Exception) {
            item.mobilePhone
        }
        textPhone.text = mobilePhone

        // Appends the full-width colon so the bound label matches the format of the template
        // placeholder "一口价：".
        textPriceType.text = "${item.quotationMethodStr}："

        val v = item.amount
        // Whole amounts drop the ".0" that Kotlin's Double formatting would add, so 5000.0 shows
        // as "5000". Fractional amounts print as-is, so 12.5 shows as "12.5".
        val price = if (v - v.toLong() == 0.0) "${v.toLong()}" else "$v"
        textPrice.text = price
        textUnit.text = item.unitTypeTitle

        // The whole card, not just the "查看详情" text, handles the tap. It starts
        // TransOrderInfoActivity with the bean's id under the extra key "id".
        itemUI.setDelayClickListener {
            itemUI.openIntent(TransOrderInfoActivity::class)
                .putExtra("id", item.id)
                .start()
        }
    }
}
