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
    /**
     * The cast runs on first access, not at construction, and fails if the context is not a
     * BaseActivity.
     */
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

    private fun initXML() {
        initUI {
            // -1 is Android's MATCH_PARENT value.
            setWidth(-1)
            setHeight(-1)
            setScrollbars(1)
            setListPaddingTop(12)
            // listItemUI is declared below initXML, but property initializers run before each
            // constructor body, so it is already built here. An init block placed above that
            // property would read it before it is assigned.
            setItemUI(listItemUI)
            itemConvert { _, index, item ->
                listItemConvert(this, index, item)
            }
        }
    }

    /**
     * A single layout template for every row. The sample texts in named views are placeholders
     * that listItemConvert replaces. The unnamed labels keep their text.
     */
    private val listItemUI = ui_FrameLayout {
        setWidth(-1)
        setAlphaClick(true)
        ui_LinearLayout {
            setWidth(-1)
            setMarginH(15)
            setMarginBottom(12)
            setBgRes(R.drawable.shape_white_corner5)
            ui_LinearLayout {
                setWidth(-1)
                setHeight(45)
                setGravity(Gravity.CENTER_VERTICAL)
                setOrientation(LinearLayout.HORIZONTAL)
                ui_Text("textCode") {
                    // Zero width with weight 1 lets the code take the remaining width, which
                    // pushes the status to the right end.
                    setWidth(0)
                    setWeight(1.0)
                    setTextSize(14)
                    setMarginLeft(15)
                    setText("运单编号：202303261586816111")
                }
                ui_Text("textStatus") {
                    setTextSize(14)
                    setMarginRight(15)
                    setMarginLeft(10)
                    setTextColor(KtColor.main)
                    setText("状态")
                }
            }
            ui_GridLayout {
                setWidth(-1)
                // Two columns turn the four cells into a label row and a name row beneath it.
                setColumnCount(2)
                setPadding(15)
                setMarginH(15)
                setBg(0xFFF5F7FB.toInt())
                setCorner(5)
                ui_Text("textLen") {
                    setWidth(0)
                    setLayoutColumnWeight(1.0)
                    setTextSize(14)
                    setText("9.6m车")
                }
                ui_Text {
                    setWidth(0)
                    setLayoutColumnWeight(1.0)
                    setTextSize(14)
                    setText("承运船长")
                }
                ui_Text("textShipName") {
                    setWidth(0)
                    setMarginTop(6)
                    setLayoutColumnWeight(1.0)
                    setTextSize(17)
                    setBold(true)
                    // The hint shows only when shipName is empty, so an unassigned order reads as
                    // pending.
                    setHint("待指派")
                    setText("徐某某")
                }
                ui_Text("textDriver") {
                    setWidth(0)
                    setMarginTop(6)
                    setLayoutColumnWeight(1.0)
                    setTextSize(17)
                    setBold(true)
                    setHint("待指派")
                    setText("徐某某")
                }
            }
            ui_LinearLayout {
                setWidth(-1)
                setMarginTop(15)
                setMarginLeft(15)
                setGravity(Gravity.CENTER_VERTICAL)
                setOrientation(LinearLayout.HORIZONTAL)
                ui_Text {
                    setTextSize(14)
                    setTextColor(KtColor.grayDeep)
                    setText("报价人：")
                }
                ui_Text("textUser") {
                    setMarginLeft(2)
                    setTextSize(14)
                    setText("卡卡西")
                }
                ui_Text("textPhone") {
                    setTextSize(14)
                    setMarginLeft(5)
                    setTextColor(KtColor.gray)
                    setText("13800000000")
                }
            }
            ui_LinearLayout {
                setWidth(-1)
                setMarginTop(8)
                setMarginBottom(16)
                setMarginLeft(15)
                setGravity(Gravity.CENTER_VERTICAL)
                setOrientation(LinearLayout.HORIZONTAL)
                ui_Text("textPriceType") {
                    setTextSize(14)
                    setTextColor(KtColor.grayDeep)
                    setText("一口价：")
                }
                ui_Text("textPrice") {
                    setMarginLeft(2)
                    setTextSize(17)
                    setMarginBottom("1")
                    setBold(true)
                    setTextColor(KtColor.red)
                    setText("5000")
                }
                ui_Text("textUnit") {
                    setWidth(0)
                    setWeight(1.0)
                    setTextSize(14)
                    setMarginLeft(1)
                    setTextColor(KtColor.gray)
                    setText("元/车")
                }
                ui_Text {
                    setTextSize(14)
                    setText("查看详情")
                    setTextColor(KtColor.gray)
                    setMarginRight(15)
                    setLayoutGravity(Gravity.RIGHT)
                    setImageWidth(12)
                    setImageHeight(12)
                    setImagePadding(6)
                    setImageDirect("right")
                    setImageRes(R.mipmap.kt_arrow_right_black)
                }
            }
        }
    }

    private fun listItemConvert(itemUI: KtFrameLayout, index: Int, item: TransOrder3Bean) {
        // These keys must match the names given to ui_Text in listItemUI; unnamed texts such as
        // the static labels cannot be looked up.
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
        textStatus.setTextColor(item.statusColor)

        textLen.text = item.shipType
        textShipName.text = item.shipName
        textDriver.text = item.captainName

        textUser.text = item.name

        // Mask the middle digits of the phone number; show it unchanged if it is too short
        val mobilePhone = try {
            // Keeps the first three and everything from index 7 on, so "13800000000" becomes
            // "138****0000". Any string shorter than 7 characters makes substring(7) throw, and
            // the catch shows it unchanged.
            val preMobile = item.mobilePhone.substring(0, 3)
            val postMobile = item.mobilePhone.substring(7)
            "$preMobile****$postMobile"
        } catch (e: Exception) {
            item.mobilePhone
        }
        textPhone.text = mobilePhone

        textPriceType.text = "${item.quotationMethodStr}："

        val v = item.amount
        // Whole amounts drop the decimal part, so 5000.0 shows as "5000" while 12.5 stays "12.5".
        // Only exact zero remainders count as whole.
        val price = if (v - v.toLong() == 0.0) "${v.toLong()}" else "$v"
        textPrice.text = price
        textUnit.text = item.unitTypeTitle

        // The listener is attached on each bind, so it always opens the item shown in this row and
        // passes only its id.
        itemUI.setDelayClickListener {
            itemUI.openIntent(TransOrderInfoActivity::class)
                .putExtra("id", item.id)
                .start()
        }
    }
}
