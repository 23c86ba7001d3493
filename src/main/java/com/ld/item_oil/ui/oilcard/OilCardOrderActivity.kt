/*
 * Shows a paged, filterable list of oil card transactions and opens the detail screen when a row
 * is tapped. The first page of each refresh is saved into cacheData, and initData puts that saved
 * array on screen before any request finishes. Both startup and a filter change go through
 * loadData, which asks the refresh layout to load. The layout's load callback then requests a page
 * using the filter's current values and hands the rows back to the layout.
 */
package com.ld.item_oil.ui.oilcard

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_oil.R
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.FilterView
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import org.json.JSONArray

@Router("oilCardOrder")
class OilCardOrderActivity : BaseActivity() {
    /**
     * Holds the raw JSON of the latest first page. initData reads it, and it is overwritten only
     * on a refresh, so pages loaded later never enter it.
     */
    private var cacheData: JSONArray by spJsonArray()

    class Bean {
        var tradeType: Int = 0
        var id: String = ""
        var title: String = "" //交易标题
        var time: String = ""  //交易时间
        var money: String = ""
        var balance: String = "" //余额
        var remark: String = ""
    }

    /**
     * Binds one row per Bean. A tradeType of 1 counts as incoming money, with a plus sign in the
     * main colour; any other value, including the default 0, gets a minus sign in red.
     */
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_oil_order) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) { val itemView = this
            itemView.findViewById<TextView>(R.id.textTitle).text = bean.title
            // An empty remark shows 无, so the label never ends bare.
            itemView.findViewById<TextView>(R.id.textOilType).text = "备注：" + bean.remark.run { if (isEmpty()) "无" else this }
            itemView.findViewById<TextView>(R.id.textTime).text = "交易时间：" + bean.time
            itemView.findViewById<TextView>(R.id.textBalance).text = bean.balance
            if (bean.tradeType == 1) {
                itemView.findViewById<TextView>(R.id.textMoney).setTextColor(KtColor.main)
                itemView.findViewById<TextView>(R.id.textMoney).text = "+" + bean.money
            } else {
                itemView.findViewById<TextView>(R.id.textMoney).setTextColor(KtColor.red)
                itemView.findViewById<TextView>(R.id.textMoney).text = "-" + bean.money
            }
            // Only the row id is passed on, and the detail screen fetches everything else itself.
            itemView.findViewById<KtFrameLayout>(R.id.viewItem).setDelayClickListener {
                openIntent(OilCardOrderInfoActivity::class).putExtra("id", bean.id).start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_filter)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "交易记录"
        initView()
    }

    override fun onInit() {
        findViewById<FilterView>(R.id.filterView).setHttpData(JsonArray())
        // Every filter change goes through loadData, so selections made before the filter reports
        // isInit trigger no request.
        findViewById<FilterView>(R.id.filterView).setOnSelect {
            loadData()
        }
        // Cached rows are shown first, and the load that follows may replace them.
        initData()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // The refresh flag tells whether this load starts over or appends. The page number comes
        // from the layout, and the rest of the query comes from the filter's current state.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { refresh ->
            apiOilCard.recordList(
                findViewById<KtRefreshLayout>(R.id.refreshLayout).page,
                findViewById<FilterView>(R.id.filterView).lSysTableBtn,
                findViewById<FilterView>(R.id.filterView).listWhere,
                findViewById<FilterView>(R.id.filterView).sysId
            ).okRefreshSuccess(base, findViewById(R.id.refreshLayout), refresh) {
                // Only a refresh updates the cache, so the saved array always matches the first
                // page of the last refresh.
                if (refresh) {
                    cacheData = it.array
                }
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(it.array.toList<Bean>(), refresh)
            }
        }
    }

    override fun initData() {
        adapter.setNewData(cacheData.toList())
    }

    override fun loadData() {
        // Until the filter has finished initialising, no request is made and the list keeps
        // showing the cached rows.
        if (findViewById<FilterView>(R.id.filterView).isInit)
            findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

}
