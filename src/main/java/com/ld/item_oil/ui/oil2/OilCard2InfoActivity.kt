/*
 * Shows one second-type oil card's balances and links to its details, orders and transfers, all
 * keyed by the id from the launching intent. onCreate sets the layout, requests the card through
 * loadData, then wires the row clicks in initEvent. The click handlers use only id, so they work
 * before the response arrives. When the card info returns, initData fills the card header view
 * from the whole JSON object. It also fills four amount rows, each truncated to two decimals.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle
import com.ld.item_oil.R
import com.ld.item_oil.ui.oilcard.OilCardBean
import com.ld.item_oil.ui.oilcard.OilCardItemView
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.custom.KtFormSelectView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

@Router("oilCard2Info")
class OilCard2InfoActivity : BaseActivity() {
    /**
     * The same id is forwarded unchanged to each of the three child screens.
     */
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card2_info)
        loadData()
        initEvent()
    }

    /**
     * The whole response object is converted to OilCardBean for the header, so the keys that view
     * needs must be present at the top level of data.
     */
    private fun initData(data: JSONObject) {
        findViewById<OilCardItemView>(R.id.oilCardItemView).setData(
            data.toBean<OilCardBean>()
        )
        // Values are nudged away from zero so DOWN rounding is not thrown off by floating-point error
        findViewById<KtFormSelectView>(R.id.form1).text =
            DecimalFormat("0.00").apply { roundingMode= RoundingMode.DOWN }.format(
                data.gotDouble("balance").let { if (it < 0) it - 0.0000001 else it + 0.0000001 })
        // Worked example: a balance held as 0.28999999999999998 would truncate to "0.28". Adding
        // 0.0000001 makes it 0.2900001, which formats as "0.29". A value of -1.5 becomes
        // -1.5000001, and DOWN truncates toward zero to "-1.50".
        findViewById<KtFormSelectView>(R.id.form2).text =
            DecimalFormat("0.00").apply { roundingMode= RoundingMode.DOWN }.format(
                data.gotDouble("balanceProvisions")
                    .let { if (it < 0) it - 0.0000001 else it + 0.0000001 })
        findViewById<KtFormSelectView>(R.id.form3).text =
            DecimalFormat("0.00").apply { roundingMode= RoundingMode.DOWN }.format(
                data.gotDouble("integralBalance")
                    .let { if (it < 0) it - 0.0000001 else it + 0.0000001 })
        findViewById<KtFormSelectView>(R.id.form4).text =
            DecimalFormat("0.00").apply { roundingMode= RoundingMode.DOWN }.format(
                data.gotDouble("integralBalanceProvisions")
                    .let { if (it < 0) it - 0.0000001 else it + 0.0000001 })
    }

    /**
     * Requests the card info for this id, with 2 as the second argument; initData runs only from
     * the okSuccess callback.
     */
    override fun loadData() {
        apiOilCard.oilCardInfo(id, 2).okSuccess(base) {
            initData(it.data)
        }
    }

    /**
     * Rows form5, form6 and form7 open the base-info, order-list and transfer-list screens, each
     * receiving the same id extra.
     */
    override fun initEvent() {
        findViewById<KtFormSelectView>(R.id.form5).setDelayClickListener {
            openIntent(OilCard2BaseInfoActivity::class).putExtra("id", id).start()
        }
        findViewById<KtFormSelectView>(R.id.form6).setDelayClickListener {
            openIntent(Oil2OrderActivity::class).putExtra("id", id).start()
        }
        findViewById<KtFormSelectView>(R.id.form7).setDelayClickListener {
            openIntent(Oil2TransferListActivity::class).putExtra("id", id).start()
        }
    }
}
