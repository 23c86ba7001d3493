/*
 * Shows the details of one transport order, identified by the "id" intent extra. loadData picks a
 * request by TransType.type. On success, initData fills the status texts, step image, bottom
 * button, sub-views and record list from the returned JSON. Pull-to-refresh and onNewIntent run
 * the same fetch again. initData also stores the sign and transport status in fields that the
 * bottom button reads when tapped, so the button always acts on the last loaded response.
 */
package com.ld.technology.station.ui.item4_trans_order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.ld.library.dialog.TitleMenuBean
import com.ld.library.dialog.TitleMenuPop
import com.ld.library.util.TransType
import com.ld.library.util.okRefreshSuccess
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods.driver.SignActivity
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransActivity
import com.ld.technology.station.ui.item1_goods.driver.trans.GoodsTransErrorActivity
import com.ld.technology.station.ui.item4_trans_order.menu.OtherFeeEnterActivity
import com.ld.technology.station.ui.item4_trans_order.view.TransOrderRecordView
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotBoolean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.activity_trans_order_info.*

import org.json.JSONObject

/**
 * 运输：运单-详情
 */
@SuppressLint("SetTextI18n")
@Router("transOrderInfo")
class TransOrderInfoActivity : BaseActivity() {
    /**
     * Backed by the intent extra and reassigned by onNewIntent, so the menu items and buttons
     * always pass the newest order id.
     */
    private var id by intentStringExtra("id")
    private val popuper by lazy { TitleMenuPop(this) }

    /**
     * These role and status fields keep their defaults (false and 0) until the first successful
     * load, and initData overwrites them on each reload.
     */
    private var isTransporter = false
    private var isPublisher = false
    private var isBidder = false
    private var tranStatus = 0
    /**
     * 0 means not yet signed. Before any data arrives the bottom button would route to
     * SignActivity.
     */
    private var signStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_order_info)

        initView()
        initEvent()
        loadData()
    }

    /**
     * When the activity is reused, the order the new intent names is fetched instead of keeping the old one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LoeLogger.d("$path - onNewIntent()")
        id = intent?.getStringExtra("id") ?: id
        loadData()
    }

    override fun initView() {
        // The select handler matches these items by their exact label text, so renaming a label
        // means changing the matching when branch too.
        popuper.setData(arrayListOf(TitleMenuBean("异常上报"), TitleMenuBean("其他费用录入")))
        popuper.setOnItemSelect {
            when (it.text) {
                "异常上报" -> {
                    openIntent(GoodsTransErrorActivity::class)
                        .putExtra("id", id).start()
                }
                "其他费用录入" -> {
                    openIntent(OtherFeeEnterActivity::class)
                        .putExtra("id", id).start()
                }
            }
        }

        titleView.setRightListener {
            // The popup is anchored to the tapped right-hand title view and shifted up by 8
            // converted to pixels.
            popuper.show(it, 0, -8.px(), Gravity.RIGHT)
        }
    }

    override fun initEvent() {
        refreshLayout.setOnRefresh {
            loadData()
        }
        buttonGo.setDelayClickListener {
            // signStatus is read at click time rather than when the listener is set, so the target
            // follows whatever the latest load stored.
            if (signStatus == 0) {
                openIntent(SignActivity::class).putExtra("id", id).start()
            } else {
                openIntent(GoodsTransActivity::class).putExtra("id", id).start()
            }
        }
    }

    private fun initData(data: JSONObject) {
        // The content stays hidden until the first successful response arrives.
        refreshLayout.visibility = View.VISIBLE

        val dataOrder = data.gotJson("mOrderTranBasic")

        // TransType.text chooses the sub-object key from the current transport type. All status
        // and detail fields below come from this sub-object, while the phone and role flags come
        // from mOrderTranBasic.
        val jsonSub = dataOrder.gotJson(
            TransType.text("mOrderHighroadTran", "", "mOrderWaterTran")
        )

        val publisherPhone = dataOrder.gotString("publisherPhone")
        // The listener is replaced on every load, so it dials the phone from the latest response.
        buttonCallPublisher.setDelayClickListener {
            SystemUtil.callPhone(root, publisherPhone)
        }

        tranStatus = jsonSub.gotInt("tranStatus")
        signStatus = jsonSub.gotInt("carriageUserSignStatus")

        isPublisher = dataOrder.gotBoolean("isPublisher")
        isBidder = dataOrder.gotBoolean("isBidder")
        isTransporter = dataOrder.gotBoolean("isTransporter")

        // Unsigned state: only the transporter sees the bottom "去签约" button; other roles get a tip
        // saying the order is waiting for the driver to sign.
        if (signStatus == 0) {
            textOrderStatus.text = "待签约"
            textOrderTip.text = if (isTransporter) "请确认运单信息，尽快签约" else "等待${TransType.driver}签约"

            viewBottom.visibility = if (isTransporter) View.VISIBLE else View.GONE
            buttonGo.text = "去签约"

            imageStep.setImageResource(R.mipmap.icon_transorder_info_step_0)
        } else {
            textOrderStatus.text = jsonSub.gotString("tranStatusTxt")
            // The tip text comes from a different key for the transporter than for other roles.
            textOrderTip.text = jsonSub.gotString(if (isTransporter) "tranStatusPreTxt" else "tranStatusPreAdmin")
            // After signing, the check-in button shows only for the transporter while tranStatus
            // is below 3. For example, status 2 shows it and status 3 hides it.
            viewBottom.visibility = if (isTransporter && tranStatus < 3) View.VISIBLE else View.GONE
            buttonGo.text = "运输打卡"
            // Statuses 1 to 4 and 99 have their own step image; any other value, including a
            // missing 0, falls back to a plain white circle.
            when (tranStatus) {
                1 -> {
                    imageStep.setImageResource(R.mipmap.icon_transorder_info_step_1)
                }
                2 -> {
                    imageStep.setImageResource(R.mipmap.icon_transorder_info_step_2)
                }
                3 -> {
                    imageStep.setImageResource(R.mipmap.icon_transorder_info_step_3)
                }
                4 -> {
                    imageStep.setImageResource(R.mipmap.icon_transorder_info_step_4)
                }
                99 -> {
                    imageStep.setImageResource(R.mipmap.icon_transorder_info_step_99)
                }
                else -> {
                    imageStep.setImageResource(R.drawable.shape_white_circle)
                }
            }
        }

        orderLinesView.setData(jsonSub)
        carriageInfoView.setData(jsonSub)
        goodsInfoView.setData(jsonSub)

        // The timeline items are mapped to record beans. An empty list hides the whole record
        // section, but the adapter still receives it, which clears old rows.
        val data2 = jsonSub.gotArray("lTranTimeLineItem")
            .toList(TransOrderRecordView.Bean::class.java)

        viewRecord.visibility = (if (data2.isEmpty()) View.GONE else View.VISIBLE)
        transOrderRecordView.uiAdapter.setNewData(data2)

        textCustomer.text = "报价人：" + jsonSub.gotString("quotationUser")
        textCustomerDescribe.text = "报价${jsonSub.gotString("quotationOrderCount")}单  完成${jsonSub.gotString("quotationOrderCompleteCount")}单"

        // The phone is read from this load's sub-object when the button is tapped.
        buttonCallPhone.setDelayClickListener {
            SystemUtil.callPhone(root, jsonSub.gotString("quotationUserPhone"))
        }
    }

    override fun loadData() {
        // Only types 1 and 3 send a request. For any other type no request is sent, so initData
        // never runs and the content stays as it was.
        when (TransType.type) {
            1 -> {
                apiOrder.transOrderInfo(id)
                    .okRefreshSuccess(base, refreshLayout) {
                        initData(it.data)
                    }
            }
            3 -> {
                apiOrder.transOrder3Info(id)
                    .okRefreshSuccess(base, refreshLayout) {
                        initData(it.data)
                    }
            }
        }
    }
}
