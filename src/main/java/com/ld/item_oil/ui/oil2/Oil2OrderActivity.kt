/*
 * Shows a paged, filterable list of fuel purchase records for the `id` passed in the intent, and
 * caches the first page so it can be shown right away. `onCreate` builds the views and calls
 * `initView`, which wires the adapter and registers the page-load callback. `onInit` then prepares
 * the filter, shows the cached records and starts a load. Each load asks
 * `apiOilStation.record2List` for one page using the current filter values. A refresh also
 * overwrites the cache. Tapping a row opens `Oil2OrderInfoActivity` for that record.
 */
package com.ld.item_oil.ui.oil2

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
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import org.json.JSONArray

@Router("oil2Order")
class Oil2OrderActivity : BaseActivity() {
    /**
     * Read from the intent extra "id" and sent as the first argument of every page request.
     */
    private val id by intentStringExtra("id")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_filter)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "消费记录"
        initView()
    }

    override fun onInit() {
        findViewById<FilterView>(R.id.filterView).setHttpData(JsonArray())
        // Any filter selection goes back through `loadData`, so the list reloads only once the
        // filter reports `isInit`.
        findViewById<FilterView>(R.id.filterView).setOnSelect {
            loadData()
        }
        // The cached rows are put into the adapter before the network load starts, so the screen
        // is not empty while the first page is fetched.
        initData()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // The callback reads the page number from the refresh layout and `lSysTableBtn`,
        // `listWhere` and `sysId` from the filter at call time, so each request matches the
        // current filter. `isRefresh` is passed on to both `okRefreshSuccess` and `setData`.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { isRefresh ->
            apiOilStation.record2List(
                id,
                findViewById<KtRefreshLayout>(R.id.refreshLayout).page,
                findViewById<FilterView>(R.id.filterView).lSysTableBtn,
                findViewById<FilterView>(R.id.filterView).listWhere,
                findViewById<FilterView>(R.id.filterView).sysId
            ).okRefreshSuccess(
                base,
                findViewById(R.id.refreshLayout),
                isRefresh
            ) {
                // Only the first page is cached for the next launch
                if (isRefresh) {
                    cacheData = it.array
                }
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(it.array.toList<Bean>(),
                    isRefresh)
            }
        }
    }

    override fun initData() {
        // On a first launch the cache holds an empty array, so the adapter starts with an empty
        // list.
        adapter.setNewData(cacheData.toList<Bean>())
    }

    override fun loadData() {
        // Nothing is requested until the filter is initialised, even when `onInit` or a selection
        // asks for a load.
        if (findViewById<FilterView>(R.id.filterView).isInit) {
            findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
        }
    }

    /**
     * Backed by the `spJsonArray` delegate. It is written only on refresh results and read only in
     * `initData`.
     */
    private var cacheData: JSONArray by spJsonArray()

    private val adapter = object : QuickAdapter<Bean>(R.layout.item_oil2_order) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) { val itemView = this
            itemView.findViewById<TextView>(R.id.textTitle).text = "油站：${bean.addOilPlace}"
            itemView.findViewById<TextView>(R.id.textRemark).text =
                "油品：${bean.oilType}(${bean.num})"
            itemView.findViewById<TextView>(R.id.textTime).text =
                "交易时间：${bean.time}"
            itemView.findViewById<TextView>(R.id.textMoney).setTextColor(KtColor.red)
            // The amount is shown in red with a leading minus sign, so a money value of "200"
            // appears as "-200".
            itemView.findViewById<TextView>(R.id.textMoney).text =
                "-${bean.money}"

            // `bean.id` is passed as the "id" extra, which `Oil2OrderInfoActivity` reads to fetch
            // that record.
            itemView.findViewById<KtFrameLayout>(R.id.viewItem).setDelayClickListener {
                openIntent(
                    Oil2OrderInfoActivity::class
                ).putExtra("id", bean.id).start()
            }
        }
    }

    /**
     * Filled by `toList` from each element of the response array. A field missing from the data
     * keeps its empty-string default.
     */
    class Bean {
        var id = ""

        var title = ""

        var time = ""

        var money = ""

        var remark = ""

        var num = ""
        var oilType = ""

        /**
         * 加油地点
         */
        var addOilPlace = ""
    }
}
