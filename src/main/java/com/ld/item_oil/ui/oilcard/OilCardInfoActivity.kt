/*
 * Shows one oil card's details, using the card id from the "id" intent extra. loadData runs once
 * in onCreate and queries the oil card API with that id and a fixed card type. initData turns the
 * response into an OilCardBean for the card item view and fills in the name and balance fields.
 * The record button opens the oil order screen.
 */
package com.ld.item_oil.ui.oilcard

import android.os.Bundle
import com.ld.item_oil.R
import com.ld.item_oil.ui.oil1.OilOrderActivity
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.create
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_oil_card_info.*
import org.json.JSONObject

@Router("oilCardInfo")
class OilCardInfoActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    /**
     * Card type is fixed at 3 and sent with every info request.
     */
    private val oilCardType = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card_info)
        // Data loads only here, so returning to this screen does not refetch.
        loadData()
        initEvent()
    }

    private fun initData(data: JSONObject) {
        // A fresh OilCardBean is populated from the same response object that supplies the name
        // and balance.
        oilCardItemView.setData(data.toBean(create(OilCardBean::class.java) as OilCardBean))
        formName.text = data.gotString("name")
        // The balance is truncated to two decimals after a tiny nudge away from zero, so 7.999
        // shows "7.99".
        formBalance.text = data.gotDouble("balance").let { if (it < 0) it - 0.0000001 else it + 0.0000001 }.let {
                DecimalFormat("0.00").apply {
                    roundingMode = RoundingMode.DOWN
                }.format(it)
            }
    }

    override fun loadData() {
        apiOilCard.oilCardInfo(id,oilCardType).okSuccess(base) {
            initData(it.data)
        }
    }

    override fun initEvent() {
        formRecord.setDelayClickListener { openIntent(OilOrderActivity::class).start() }
    }
}
