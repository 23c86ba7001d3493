/*
 * Result screen shown after a successful payment and routed as "oilPaySuccess". It loads the order
 * named by the "id" intent extra and fills in the amount and a details list. The bottom area is
 * hidden in initView and only becomes visible when the payOrderInfo response reaches initData. Its
 * buttons either close the screen or open OilOrderInfoActivity with the same id.
 */
package com.ld.item_oil.ui.oil1

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.bean.PayBean
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.MinInfoListView
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import java.math.RoundingMode
import java.text.DecimalFormat

@Router("oilPaySuccess")
class OilPaySuccessActivity : BaseActivity() {

    /**
     * This is read from the "id" intent extra, which OilPayDialog sets to the paid order's id.
     */
    private val id: String by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_pay_success)
        initView()
        initEvent()
        loadData()
        updatePage(OilPayActivity::class)
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE
    }

    private fun initData(bean: PayBean) {
        findViewById<LinearLayout>(R.id.viewBottom).visibility = View.VISIBLE
        // The money value is shown exactly as received, without the two-decimal truncation that
        // the payment dialogs apply.
        findViewById<TextView>(R.id.textTitle).text = "￥${bean.money}"
        findViewById<MinInfoListView>(R.id.infoListView).setData(
            listOf(
                FormBean("订单号", bean.orderNum),
                FormBean("站点名称", bean.oilSite),
                FormBean("交易时间", bean.time),
                FormBean("油品", bean.oilType),
                FormBean(
                    "数量",
                    "${
                        DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }
                            .format(if (bean.num < 0) bean.num - 1e-7 else bean.num + 1e-7)
                    }升"
                )
            )
        )
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.buttonOrderInfo).setDelayClickListener {
            openIntent(OilOrderInfoActivity::class)
                .putExtra("id", id)
                .startFinish()
        }
    }

    override fun loadData() {
        apiOilStation.payOrderInfo(id).okSuccess(base) {
            // initData is only called from this callback, so the bottom view stays hidden until
            // the response is converted to a PayBean.
            initData(it.data.toBean(create(PayBean::class.java) as PayBean))
        }
    }

}
