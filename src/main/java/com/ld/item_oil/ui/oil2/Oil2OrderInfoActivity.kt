/*
 * Shows the details of one fuel transaction, using the `id` from the intent. `onCreate` sets the
 * layout and calls `loadData` once. `loadData` fetches `apiOilStation.order2Info` and, only on
 * success, parses `data` into `Info` and passes it to `initData`. `initData` fills the site name,
 * a header amount and a labelled list of fields. The amount and the quantity are cut down (not
 * rounded) to two decimals.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.MinInfoListView
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import java.math.RoundingMode
import java.text.DecimalFormat

@Router("oil2OrderInfo")
class Oil2OrderInfoActivity : BaseActivity() {
    /**
     * Filled from the "id" extra that `Oil2OrderActivity` puts on the intent when a row is tapped.
     */
    private val id by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_order_info)
        initView()
        loadData()
    }

    private fun initData(bean: Info) {

        findViewById<TextView>(R.id.textName).text = bean.oilSite
        // A tiny offset away from zero keeps DOWN rounding from losing a cent to float error
        findViewById<TextView>(R.id.textMoney).text =
            "￥-" + DecimalFormat("0.00").run {
                roundingMode = RoundingMode.DOWN
                // If `money` is not a number it becomes 0.0, so the text reads "￥-0.00". For
                // "12.345" the value becomes 12.3450001 and truncates to "12.34".
                format(
                    (bean.money.toDoubleOrNull() ?: 0.0).run {
                        if (this < 0) {
                            minus(0.0000001)
                        } else {
                            plus(0.0000001)
                        }
                    }
                )
            }
        // Each row's third argument is true when its value is empty. Price and balance still get
        // their unit suffix, so an empty price is shown as "元/升" with the flag set.
        findViewById<MinInfoListView>(R.id.infoListView).setData(
            listOf(
                FormBean(title = "油卡卡号", bean.cardNo, bean.cardNo.isEmpty()),
                FormBean(title = "持卡人", bean.cardholderName, bean.cardholderName.isEmpty()),
                FormBean(title = "站点名称", bean.oilSite, bean.oilSite.isEmpty()),
                FormBean(title = "交易时间", bean.time, bean.time.isEmpty()),
                FormBean(title = "交易类型", bean.tradeTypeStr, bean.tradeTypeStr.isEmpty()),
                FormBean(),
                FormBean(title = "油品", bean.oilType, bean.oilType.isEmpty()),
                FormBean(title = "数量",
                    DecimalFormat("0.00").run {
                        roundingMode = RoundingMode.DOWN
                        format(
                            (bean.num).run {
                                if (this < 0) {
                                    minus(0.0000001)
                                } else {
                                    plus(0.0000001)
                                }
                            }
                        )
                    } + "升",
                    bean.num == 0.0),
                FormBean(title = "应付单价", bean.price + "元/升", bean.price.isEmpty()),
                FormBean(title = "卡内余额", bean.balance + "元", bean.balance.isEmpty())
            )
        )
    }

    override fun initView() {

    }

    override fun loadData() {
        // The screen is filled only inside the success callback. A failed request leaves the
        // layout unfilled.
        apiOilStation.order2Info(id).okSuccess(base) {
            it.data.toBean<Info>().apply {
                initData(this)
            }
        }
    }

    class Info {
        var time = ""

        var balance = ""

        var num = 0.0

        var price = ""

        var money = ""

        var cardholderName = ""

        var oilType = ""

        var tradeTypeStr = ""

        var oilSite = ""

        var cardNo = ""
    }
}
