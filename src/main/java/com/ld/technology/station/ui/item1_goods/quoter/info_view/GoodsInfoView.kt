/*
 * Custom frame that inflates the goods-info layout and fills three sections (vehicle requirements,
 * goods details, fees) from an order JSON object. Every constructor calls initXML, so the child
 * views exist before the lazy section lookups or setData touch them. setData fills a section only
 * while its container is VISIBLE, so callers hide a container to leave that section untouched.
 * Both the first title and the requirements array key come from TransType.text, given a first and
 * third option with an empty middle one.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtTextView
import org.json.JSONObject

open class GoodsInfoView : FrameLayout {

    private var callPhone = ""

    /*车辆要求*/
    val viewCarNeed by lazy { findViewById<LinearLayout>(R.id.viewCarNeed0) }
    /*货物信息*/
    val viewGoodsInfo by lazy { findViewById<LinearLayout>(R.id.viewGoodsInfo0) }
    /*费用信息*/
    val viewFeeInfo by lazy { findViewById<LinearLayout>(R.id.viewFeeInfo0) }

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
        inflate(context, R.layout.view_goods_info, this)
        findViewById<TextView>(R.id.textTitle1).text = TransType.text("车辆要求", "", "船舶要求")
    }


    /**
     * Each call overwrites the visible sections' fields; the lazy section views resolve on first
     * access here, after inflation.
     */
    fun setData(order: JSONObject) {
        /*区域1*/
        if (viewCarNeed.visibility == View.VISIBLE)
            // The array key is picked by the same TransType.text pattern as the section title.
            findViewById<NeedCarProgressView>(R.id.needCarProgressView).setData(
                order.gotArray(
                    TransType.text(
                        "lOrderHighroadAsk",
                        "",
                        "lOrderWaterAsk"
                    )
                )
            )
        /*区域2*/
        if (viewGoodsInfo.visibility == View.VISIBLE) {
            /*备注信息*/
            findViewById<KtTextView>(R.id.textRemark).autoText = order.gotString("remark")

            findViewById<TextView>(R.id.textGoodsName).text = order.gotString("goodsName")
            findViewById<TextView>(R.id.textGoodsType).text = order.gotString("goodsTypeTitle")
            // No separator is added: "12.5" with unit "t" becomes "12.5t".
            findViewById<TextView>(R.id.textGoodsNum).text =
                order.gotDoubleString("goodsNumber") + order.gotString("unitTypeTitle")
        }
        /*区域4*/
        if (viewFeeInfo.visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.textDepositAmount).text = order.gotDoubleString("earnestMoney")
            findViewById<TextView>(R.id.textPayMethod).text = order.gotString("settlementMethod")
            findViewById<TextView>(R.id.textPay2Method).text = order.gotString("tranFeePayType")
            // Maps the insure flag to the yes or no label.
            findViewById<TextView>(R.id.textForceSafe).text = if (order.gotBoolean("insure")) "是" else "否"
        }


    }

}
