/*
 * Shows one order's details to a carrier, found by the "id" intent extra, and sends the main
 * button to quoting or to carrier assignment. onCreate sets up the share menu and listeners, then
 * calls loadData, which fetches the order with apiOrder.orderInfo. The success callback runs
 * initData, which fills the child views and sets quoteType, quotationStatus and shareMsg. The
 * button reads quoteType and quotationStatus, and the share menu ignores selections until shareMsg
 * is set. The page reloads on pull-to-refresh, and on resume when orderLinesView.isLocation is
 * true.
 */
package com.ld.technology.station.ui.item1_goods

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ld.library.dialog.TitleMenuBean
import com.ld.library.dialog.TitleMenuPop
import com.ld.library.util.TransType
import com.ld.library.util.okRefreshSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods.quoter.QuoteActivity
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.TransCarActivity
import com.ld.technology.station.ui.item1_goods3.quoter.Quote3Activity
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.TransCar3Activity
import com.ld.technology.station.ui.item6_mine.info.GoodsQrDialog
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import com.tencent.qcloud.tuicore.selectFriend
import com.tencent.qcloud.tim.demo.ImModel
import com.tencent.qcloud.tuikit.tuichat.bean.CustomGoodsMessage
import kotlinx.android.synthetic.main.activity_order_info.*
import org.json.JSONObject

@Router("orderInfo")
class OrderInfoActivity : BaseActivity() {
    /**
     * Read lazily from the intent. It is passed to the order API, the quote and carrier screens,
     * the QR dialog and the share message.
     */
    internal val id by intentStringExtra("id")
    /**
     * Stays 0 until a load succeeds; initData copies quotationMethod here so the button can pass
     * it to the quote screen.
     */
    private var quoteType = 0
    /**
     * Stays 0 until a load succeeds, so a tap before then opens the quote screen.
     */
    private var quotationStatus = 0

    private val popuper by lazy { TitleMenuPop(this) }

    /**
     * Stays null until the first successful load, which keeps the share menu inert while the order
     * is unknown.
     */
    var shareMsg:CustomGoodsMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_info)
        // The views and listeners must exist before loadData, because its callback writes into
        // them.
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        // These texts also serve as the keys in the when below, so any rename must change both
        // places.
        popuper.setData(arrayListOf(TitleMenuBean("分享二维码"), TitleMenuBean("分享给好友")))
        popuper.setOnItemSelect {

            if (shareMsg==null){
                return@setOnItemSelect
            }

            when(it.text){
                "分享二维码"->{
                    GoodsQrDialog(this,id).show()
                }
                "分享给好友"->{
                    // Inside this callback, it is the chosen friend rather than the menu item, so
                    // it.id is the friend's id.
                    selectFriend {
                        ImModel.sendMessage(it.id,shareMsg!!,"分享")
                    }
                }

            }
        }

        titleView.setRightListener {
            popuper.show(it,0, -px(8),5)
        }
    }

    override fun onDelayResume() {
        // The order is fetched again only when orderLinesView reports isLocation; otherwise the
        // shown data is kept.
        if (orderLinesView.isLocation) {
            loadData()
        }
    }

    override fun initEvent() {
        refreshLayout.setOnRefresh {
            loadData()
        }

        buttonGo.setDelayClickListener {
            // Only status 2 leads to carrier assignment; every other status, including 3, opens
            // the quote screen with quoteType.
            if (quotationStatus == 2) {
                // TransType.type 3 selects the separate "3" activity family; every other type uses
                // the default screens.
                if (TransType.type != 3) {
                    openIntent(TransCarActivity::class).putExtra("id", id).start()
                } else {
                    openIntent(TransCar3Activity::class).putExtra("id", id).start()
                }
            } else {
                if (TransType.type != 3) {
                    openIntent(QuoteActivity::class).putExtra("id", id).putExtra("type", quoteType).start()
                } else {
                    openIntent(Quote3Activity::class).putExtra("id", id).putExtra("type", quoteType).start()
                }
            }
        }
    }

    private fun initData(data: JSONObject) {
        // The content stays hidden until the first response arrives.
        refreshLayout.visibility = View.VISIBLE
        val orderBasic = data.gotJson("mOrderBasic")
        // The key is chosen by TransType.text from the listed names, and the same applies to the
        // keys read further down.
        val orderQuotation = orderBasic.gotJson(TransType.text("mOrderHighroad", "", "mOrderWater"))
        val orderId = orderBasic.gotString("orderID")
        orderLinesView.setData(orderQuotation)
        goodsInfoView.setData(orderQuotation)

        findViewById<KtImageView>(R.id.imageCompanyLogo).setImageResource(if (orderBasic.gotBoolean("isCompany")) R.mipmap.img_settled_type1 else R.mipmap.img_settled_type2)
        findViewById<TextView>(R.id.textCustomer).text = orderBasic.gotString("title")
        val mobile = orderBasic.gotString("mobile")
        // For example, orderCount "12" and orderCompleteCount "9" give "发货12单  完成9单".
        findViewById<TextView>(R.id.textCustomerDescribe).text = "发货${orderBasic.gotString("orderCount")}单  完成${orderBasic.gotString("orderCompleteCount")}单"

        // The listener is replaced on each load, so the call uses the mobile number from the
        // latest response.
        findViewById<KtImageView>(R.id.buttonCallPhone).setDelayClickListener {
            SystemUtil.callPhone(root, mobile)
        }

        quoteType = orderQuotation.gotInt("quotationMethod")
        // The optional sections are reset before the status switch, so sections shown for an
        // earlier status do not linger after a reload.
        myQuoteView.visibility = View.GONE
        winCarView.visibility = View.GONE
        linkOrderView.visibility = View.GONE
        viewBottom2.visibility = View.VISIBLE
        viewTop.visibility = View.VISIBLE
        val myQuotation = orderQuotation.gotJson(TransType.text("mMyOrderHighroadQuotation", "", "mMyOrderWaterQuotation"))
        val marginStatus = myQuotation.gotInt("marginStatus")
        quotationStatus = myQuotation.gotInt("quotationStatus")
        val myCar = myQuotation.gotArray(TransType.text("lMyProlMyOrderHighroadQuotationVehNum", "", "lMyOrderWaterQuotationShipNum"))
        val orderCarriage = myQuotation.gotArray(TransType.text("lOrderHighroadCarriage", "", "lOrderWaterCarriage"))
        val orderCarriageCount = myQuotation.gotInt(TransType.text("orderHighroadCarriageCount", "", "orderWaterCarriageCount"))
        // These values are read back from orderLinesView, so these lines must stay after its
        // setData call.
        val startAddress = orderLinesView.getStartSite().cArea
        val endAddress = orderLinesView.getEndSite().cArea

        // A new message is built on each load, so a share carries the current order id, the
        // current addresses and the current TransType.type.
        shareMsg = CustomGoodsMessage()
        shareMsg?.run {
            this.orderId = this@OrderInfoActivity.id
            startName = startAddress
            endName = endAddress
            type = TransType.type
        }

        // A local function, so it can use this load's quoteType, addresses and myCar without
        // fields.
        fun showMyQuote() {
            myQuoteView.visibility = View.VISIBLE
            val describe = orderQuotation.gotString("unitTypeTitle")
            myQuoteView.setData(quoteType, describe, startAddress, endAddress, myCar)
        }

        viewBottom2.visibility = View.VISIBLE
        // 0: not quoted, 1: quoted, 2: bid won, 3: bid lost
        when (quotationStatus) {
            0 -> {
                showMyQuote()
                imageStep.setImageResource(R.mipmap.icon_quote_head_icon_0)

                buttonGo.text = "我要报价"
                textOrderStatus.text = "未报价"
                textOrderTip.text = "您尚未报价"
            }
            // A quote with marginStatus 0 still needs its deposit paid, so the button prompts to
            // confirm and pay; any other value allows requoting.
            1 -> {
                showMyQuote()
                imageStep.setImageResource(R.mipmap.icon_quote_head_icon_1)

                if (marginStatus == 0) {
                    buttonGo.text = "确认报价并支付"
                    textOrderStatus.text = "已报价(未支付)"
                    textOrderTip.text = "您已报价未支付保证金，请先缴纳保证金"
                } else {
                    buttonGo.text = "重新报价"
                    textOrderStatus.text = "已报价"
                    textOrderTip.text = "您已报价成功，等待发布方确认"
                }
            }
            // The bid is won: the vehicle-need section is hidden, and the won vehicles and linked
            // carriage orders are shown.
            2 -> {
                imageStep.setImageResource(R.mipmap.icon_quote_head_icon_2)
                buttonGo.text = "选择承运" + TransType.name
                goodsInfoView.viewCarNeed.visibility = View.GONE
                textOrderStatus.text = "已中标"
                textOrderTip.text = "您的报价已中标，请尽快分配" + TransType.name + "运输"
                winCarView.visibility = View.VISIBLE
                linkOrderView.visibility = View.VISIBLE
                winCarView.setData(myCar)
                linkOrderView.setData(orderId, orderCarriageCount, orderCarriage)
            }
            3 -> {
                // A lost bid offers no action, so the bottom bar is hidden.
                viewBottom2.visibility = View.GONE
                imageStep.setImageResource(R.mipmap.icon_quote_head_icon_3)

                goodsInfoView.viewCarNeed.visibility = View.GONE
                textOrderStatus.text = "未中标"
                textOrderTip.text = "您的报价未中标"
                winCarView.visibility = View.VISIBLE
                linkOrderView.visibility = View.VISIBLE
                winCarView.setData(myCar)
                linkOrderView.setData(orderId, orderCarriageCount, orderCarriage)
            }
        }
    }


    private var lastLoadTime = 0L
    override fun loadData() {
        lastLoadTime = System.currentTimeMillis()
        // The response reaches initData only through this success callback; refreshLayout is
        // passed along with base to the helper.
        apiOrder.orderInfo(id, 1).okRefreshSuccess(base, refreshLayout) {
            initData(it.data)
        }
    }
}
