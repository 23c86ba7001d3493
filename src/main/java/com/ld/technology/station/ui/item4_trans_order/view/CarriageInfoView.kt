/*
 * Shows the carrier's details for a transport order, including a collapsible list of carriage
 * fees. Every constructor calls initXML, which inflates the layout and sets up the fee rows once.
 * setData must run after that, because it looks up the inflated views. It fills them from the
 * order JSON and shows either plate or vessel fields depending on TransType.type. It also wires
 * the call, copy and fee-toggle handlers and loads the order's fee array into the list.
 */
package com.ld.technology.station.ui.item4_trans_order.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.library.util.TransType
import com.ld.library.util.headUrl
import com.ld.library.view.PlateView
import com.ld.technology.station.R
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtLinearJsonListView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import org.json.JSONObject

class CarriageInfoView : KtLinearLayout {

    private val activity by lazy {
        return@lazy context as BaseActivity
    }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initXML()
    }

    /**
     * Inflates the layout into this view itself. Every findViewById in this class depends on this
     * having run, so each constructor calls it before anything else can.
     */
    private fun initXML() {
        LinearLayout.inflate(context, R.layout.view_carriage_info, this)

        findViewById<TextView>(R.id.textTitle1).text =
            TransType.text("副驾司机", "", "承运船舶")

        // Builds the template for one fee row: a 30-high horizontal strip with a title, a status
        // badge and the amount. The amount has width 0 and weight 1, so it takes the spare space
        // and pushes the amount and the unit label to the right edge.
        findViewById<KtLinearJsonListView>(R.id.listView).itemUI {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = 30
            ui_LinearLayout {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = 30

                gravity = Gravity.CENTER_VERTICAL

                paddingLeft = 8
                orientation = LinearLayout.HORIZONTAL

                ui_Text("textTitle") {
                    textSize = 13
                    textColor = KtColor.grayDeep
                    // The texts set here are only defaults. itemConvert overwrites the title,
                    // status and amount for each bound row, and only the unit label keeps its
                    // text.
                    text = "预付金额"
                }
                ui_Text("textStatus") {
                    textSize = 13
                    paddingH = 6
                    paddingV = 1.5
                    marginLeft = 10
                    textSize = 11
                    bg = KtColor.gray
                    textColor = KtColor.white
                    text = "未支付"
                    corner = 3
                }
                ui_Text("textFee") {
                    width = 0
                    weight = 1.0
                    gravity = Gravity.RIGHT
                    textSize = 13
                    text = "2300"
                }
                ui_Text {
                    textSize = 13
                    marginLeft = 1
                    text = "元"
                }
            }
        }
        // Binds one fee JSONObject to a row. The views are found by the names given to ui_Text in
        // the template, so those names must stay in sync.
        findViewById<KtLinearJsonListView>(R.id.listView).itemConvert { _, data ->
            val textTitle = findView<KtTextView>("textTitle")
            val textStatus = findView<KtTextView>("textStatus")
            val textFee = findView<KtTextView>("textFee")
            textTitle.text = data.gotString("feeType")
            val status = data.gotInt("payStatus")
            // A payStatus of 0 or 99 gives a gray badge and any other value gives green. For
            // example, payStatus 1 shows green with the server-supplied payStatusTxt.
            textStatus.setBackgroundColor(
                if (status == 0 || status == 99) KtColor.gray else KtColor.green
            )
            textStatus.text = data.gotString("payStatusTxt")
            textFee.text = data.gotDoubleString("amount")
        }
    }

    /**
     * Can be called again with another order. Each call replaces the click listeners, and they
     * read from the order captured in that call.
     */
    fun setData(order: JSONObject) {
        findViewById<KtImageView>(R.id.imageHead).headUrl = order.gotString("carriageUserHeader")
        findViewById<TextView>(R.id.textName).text = order.gotString("carriageUser")
        findViewById<TextView>(R.id.textCount).text =
            "${order.gotString("carriageUserOrderCompleteCount")}单"

        findViewById<KtTextView>(R.id.buttonCall).setDelayClickListener {
            SystemUtil.callPhone(context, order.gotString("carriageUserPhone"))
        }
        // Type 1 shows the co-driver and plate. Type 3 hides the plate row, shows the IMO row and
        // reuses textSecondDriver for the ship name. Any other type leaves these views as they
        // were inflated.
        when (TransType.type) {
            1 -> {
                var second = order.gotString("carriageCopilotUser")
                // With no co-driver name, the field is left blank rather than showing a phone
                // number on its own.
                findViewById<TextView>(R.id.textSecondDriver).text =
                    if (second.isEmpty()) {
                        ""
                    } else {
                        "${second} ${order.gotString("carriageCopilotUserPhone")}"
                    }
                // The plate view is hidden when plateNo is empty, but setPlate is still called
                // with the values.
                findViewById<PlateView>(R.id.plateView).visibility =
                    if (order.gotString("plateNo").isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findViewById<PlateView>(R.id.plateView).setPlate(
                    order.gotString("plateNo"),
                    order.gotInt("plateColor")
                )
            }
            3 -> {
                findViewById<LinearLayout>(R.id.layoutPlate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutIMO).visibility = View.VISIBLE

                findViewById<TextView>(R.id.textSecondDriver).text = order.gotString("shipName")
                findViewById<TextView>(R.id.textIMO).text = order.gotString("imo")
            }
        }

        findViewById<TextView>(R.id.textAccount).text =
            "${order.gotString("bankName")} ${order.gotString("bankNo")}"
        // The copied text uses bankNoStr, while textAccount above displays bankNo.
        findViewById<KtTextView>(R.id.buttonCopy).setOnClickListener {
            SystemUtil.copyToClipboard(
                context,
                "${order.gotString("bankName")} ${order.gotString("bankNoStr")}"
            )
        }
        findViewById<TextView>(R.id.textAllFee).text = order.gotDoubleString("amount")

        // Each tap toggles the fee list's visibility. The arrow check reads the visibility after
        // the toggle, so an expanded list gets scaleY -1, which flips the arrow.
        findViewById<KtLinearLayout>(R.id.viewAllFee).setOnClickListener {
            findViewById<KtLinearJsonListView>(R.id.listView).visibility =
                if (findViewById<KtLinearJsonListView>(R.id.listView).visibility == View.VISIBLE) View.GONE else View.VISIBLE

            findViewById<ImageView>(R.id.imageArrow).scaleY =
                if (findViewById<KtLinearJsonListView>(R.id.listView).visibility == View.VISIBLE) -1f else 1f
        }
        // Replaces all rows with the lCarriageFee array, converted to a list of JSONObjects that
        // itemConvert then binds.
        findViewById<KtLinearJsonListView>(R.id.listView).setNewData(
            toList(
                order.gotArray("lCarriageFee"),
                JSONObject::class.java
            )
        )
    }
}
