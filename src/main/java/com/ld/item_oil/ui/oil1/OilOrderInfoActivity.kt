/*
 * Shows the details of one oil payment order. onCreate sets the layout and calls loadData, which
 * requests the order by the "id" intent extra and turns the response data into a PayBean. initData
 * then fills the title, a signed amount and a labelled info list from that bean.
 */
package com.ld.item_oil.ui.oil1

import android.os.Bundle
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
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation

import java.math.RoundingMode
import java.text.DecimalFormat

@Router("oilOrderInfo")
class OilOrderInfoActivity : BaseActivity() {
    /**
     * The order id comes from the intent extra "id" and is passed unchanged to the order request.
     */
    private val id: String by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before loading, because initData finds its views with
        // findViewById.
        setContentView(R.layout.activity_oil_order_info)
        initView()
        loadData()
    }

    private fun initData(bean: PayBean) {
        findViewById<TextView>(R.id.textName).text = bean.title
        // Amounts are truncated to two decimals; the small offset guards against floating point error
        if (bean.tradeType == 1) {
            findViewById<TextView>(R.id.textMoney).text =
                "￥${DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format((try { bean.money?.toDouble() } catch (e: Exception) { null } ?: 0.0).run { if (this < 0) this - 0.0000001 else this + 0.0000001 })}"
        } else {
            findViewById<TextView>(R.id.textMoney).text =
                "￥-${DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format((try { bean.money?.toDouble() } catch (e: Exception) { null } ?: 0.0).run { if (this < 0) this - 0.0000001 else this + 0.0000001 })}"
        }
        // Each row's flag is true when its value is null or empty, or when the quantity is 0.0.
        // For example, a num of 30.0 shows "30.00升".
        findViewById<MinInfoListView>(R.id.infoListView).setData(
            arrayOf(
                FormBean("订单号", bean.orderNum, bean.orderNum.isNullOrEmpty()),
                FormBean("站点名称", bean.oilSite, bean.oilSite.isNullOrEmpty()),
                FormBean("能源卡号", bean.cardNo, bean.cardNo.isNullOrEmpty()),
                FormBean("交易时间", bean.time, bean.time.isNullOrEmpty()),
                FormBean("操作人", bean.user, bean.user.isNullOrEmpty()),
                FormBean("手机号", bean.mobile, bean.mobile.isNullOrEmpty()),
                FormBean("备注", bean.remark, bean.remark.isNullOrEmpty()),
                FormBean(),
                FormBean("油品", bean.oilType, bean.oilType.isNullOrEmpty()),
                FormBean("数量", "${DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format(if (bean.num < 0) bean.num - 0.0000001 else bean.num + 0.0000001)}升", bean.num == 0.0),
                FormBean("应付单价", "${bean.price}元/升", bean.price.isNullOrEmpty()),
                FormBean("应付金额", "${bean.money}元", bean.money.isNullOrEmpty())
            ).asList()
        )
    }

    override fun loadData() {
        apiOilStation.payOrderInfo(id).okSuccess(base) {
            // The parsed bean goes straight into initData inside the success callback.
            initData(it.data.toBean(create(PayBean::class.java) as PayBean))
        }
    }

    override fun initView() {
    }
}
