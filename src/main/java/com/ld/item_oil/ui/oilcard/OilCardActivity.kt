/*
 * Shows the user's oil card balance, recent income and card list. onCreate first renders the JSON
 * held in cacheData, so the screen fills before any network reply arrives. The refresh handler set
 * in initView fetches oilCardData from the API, stores the response back into cacheData and
 * renders it again through initData. onDelayResume hands loading to the refresh layout.
 */
package com.ld.item_oil.ui.oilcard

import android.os.Bundle
import android.view.View
import com.ld.item_oil.R
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotDouble
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.transIn
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_oil_card.*
import org.json.JSONObject

@Router("oilCard")
class OilCardActivity : BaseActivity() {
    /**
     * Cached API response read through the spJson delegate; it is overwritten after each
     * successful refresh.
     */
    private var cacheData by spJson()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_card)
        initView()
        initEvent()
        initData(cacheData)
    }

    override fun onDelayResume() {
        loadData()
    }

    override fun initView() {
        refreshLayout.setOnRefresh {
            // The loading indicator appears only when there is no cache yet; otherwise the cached
            // content stays on screen while fetching.
            if (cacheData.isEmpty()) showLoading()
            apiOilCard.oilCardData().okRefreshSuccess(base, refreshLayout) {
                cacheData = it.data
                initData(it.data)
            }
        }
    }

    override fun initEvent() {
        buttonRecord.setDelayClickListener { openIntent(OilCardOrderActivity::class).start() }
        buttonTransfer.setDelayClickListener {
            // Whatever selectOilCard passes back is sent as the Serializable "bean" extra to the
            // transfer screen.
            selectOilCard {
                openIntent(OilCardTransferActivity::class)
                    .putExtra("bean",it)
                    .start()
                transIn()
            }
        }
    }

    private fun initData(data: JSONObject) {
        refreshLayout.visibility = View.VISIBLE
        val balance = data.gotDouble("balance")
        // The whole part is shown apart from the fraction: a balance of 12.345 gives toLong 12,
        // shown as "12".
        textMoney.text = balance.toLong().toString()
        // small nudge away from zero so rounding down doesn't drop a cent to floating-point error
        textMoneyTail.text = (balance - balance.toLong()).let { if (it < 0) it - 0.0000001 else it + 0.0000001 }.let {
            // Pattern "0.00" keeps a leading zero, which substring(1) removes: 0.3450001 formats
            // as "0.34" and shows ".34".
            DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }.format(it).substring(1)
        }
        // Income is truncated to two decimals with the same nudge, so 5.678 shows "5.67".
        textNewIncome.text = data.gotDouble("incomeNew").let { if (it < 0) it - 0.0000001 else it + 0.0000001 }.let {
            DecimalFormat("0.00").apply {
                roundingMode = RoundingMode.DOWN
            }.format(it)
        }
        // The list is replaced entirely by the oilCardData array mapped to OilCardBean.
        listView.setNewData(data.gotArray("oilCardData").toList(OilCardBean::class.java))
    }

    override fun loadData() {
        refreshLayout.loadData()
    }
}
