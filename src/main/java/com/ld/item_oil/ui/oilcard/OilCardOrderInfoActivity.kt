/*
 * Loads one oil card order by the id passed in the intent and fills the detail screen from the
 * returned PayBean. loadData runs right after the layout is set, and on success initData writes
 * the headline amount and the info rows. The headline money is parsed to a double and cut to two
 * decimals, while the rows show price and money exactly as received.
 */
package com.ld.item_oil.ui.oilcard

import android.os.Bundle
import android.widget.TextView
import com.ld.item_oil.R
import com.ld.item_oil.bean.PayBean
import com.ld.library.bean.FormBean
import com.ld.library.util.okSuccess
import com.ld.library.view.MinInfoListView
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import java.math.RoundingMode
import java.text.DecimalFormat

@Router("oilCardOrderInfo")
class OilCardOrderInfoActivity : BaseActivity() {
    private val id: String by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_order_info)
        initView()
        loadData()
    }

    override fun initView() {

    }

    /**
     * Returns 0.0 both for null and for text that fails to parse, so a bad amount shows as 0.00
     * instead of throwing.
     */
    private fun parseMoney(money: String?): Double {
        return if (money != null) {
            try {
                money.toDouble()
            } catch (e: Exception) {
                0.0
            }
        } else 0.0
    }

    // 保留两位小数并向下取整，微小偏移用于抵消浮点误差
    private fun format2(value: Double): String {
        // Nudges the value away from zero before cutting toward zero. For example, 1.999 becomes
        // 1.9990001 and shows 1.99, and -3.456 becomes -3.4560001 and shows -3.45.
        val d = if (value < 0) value - 1e-07 else value + 1e-07
        return DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format(d)
    }

    private fun initData(bean: PayBean) {
        findViewById<TextView>(R.id.textName).text = bean.title
        if (bean.tradeType == 1) {
            findViewById<TextView>(R.id.textMoney).text = "￥" + format2(parseMoney(bean.money))
        } else {
            // Any tradeType other than 1 puts the minus sign after the currency sign.
            findViewById<TextView>(R.id.textMoney).text = "￥-" + format2(parseMoney(bean.money))
        }
        // Each row's third argument is true when its value is empty, or, for the quantity, when
        // num is exactly 0.0. A bare FormBean() sits between the order fields and the fuel fields.
        findViewById<MinInfoListView>(R.id.infoListView).setData(
            listOf(
                FormBean("订单号", bean.orderNum, bean.orderNum.isEmpty()),
                FormBean("站点名称", bean.oilSite, bean.oilSite.isEmpty()),
                FormBean("能源卡号", bean.cardNo, bean.cardNo.isEmpty()),
                FormBean("交易时间", bean.time, bean.time.isEmpty()),
                FormBean("操作人", bean.user, bean.user.isEmpty()),
                FormBean("手机号", bean.mobile, bean.mobile.isEmpty()),
                FormBean("备注", bean.remark, bean.remark.isEmpty()),
                FormBean(),
                FormBean("油品", bean.oilType, bean.oilType.isEmpty()),
                FormBean("数量", format2(bean.num) + "升", bean.num == 0.0),
                FormBean("应付单价", "${bean.price}元/升", bean.price.isEmpty()),
                FormBean("应付金额", "${bean.money}元", bean.money.isEmpty()),
            )
        )
    }

    override fun loadData() {
        apiOilCard.payOrderInfo(id).okSuccess(base) {
            initData(it.data.toBean<PayBean>())
        }
    }

}
