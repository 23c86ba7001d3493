/*
 * Shows two paged lists, order rows and quoted goods, each with its own FilterView supplying the
 * request parameters. initView wires each KtRefreshLayout to an adapter and a load callback that
 * calls apiOrder with the layout's page and its filter's values. onInit fetches the filter
 * settings for sId, then fills both filters, shows the cached rows and starts a refresh. Refreshed
 * first pages are kept in cacheData0 and cacheData1, which feed initData on later opens.
 */
package com.ld.technology.station.ui.item4_trans_order3

import android.os.Bundle
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.FilterView
import com.ld.library.view.loadFilter
import com.ld.technology.station.R
import com.ld.technology.station.adapter.Goods3Adapter
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.bean.TransOrder3Bean
import com.ld.technology.station.ui.item4_trans_order3.view.TransOrder3ListView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

@Router("order3")
class TransOrder3Fragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_order3

    /**
     * Falls back to an empty string when the argument is absent; it is only passed to loadFilter.
     */
    private val sId by lazy { arguments?.getString("sId") ?: "" }

    override fun onCreated(savedInstanceState: Bundle?) = initView()

    override fun onInit() {
        // Both filters receive the same response, told apart by index 0 and 1. Choosing an option
        // reloads only that filter's list. The cached rows and the first load wait for this
        // callback, so requests always carry filter values.
        loadFilter(sId) {
            requireView().apply {
                findViewById<FilterView>(R.id.filterView0).setHttpData(it, 0)
                findViewById<FilterView>(R.id.filterView0).setOnSelect {
                    findViewById<KtRefreshLayout>(R.id.refreshLayout0).loadData()
                }
                findViewById<FilterView>(R.id.filterView1).setHttpData(it, 1)
                findViewById<FilterView>(R.id.filterView1).setOnSelect {
                    findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData()
                }
                initData()
                loadData()
            }
        }
    }

    /**
     * This can run before loadFilter answers; loadData's isInit checks keep it from sending
     * requests too early.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * One instance serves both recyclerView1 and refreshLayout1, so both show the same rows.
     */
    private val adapter1 = Goods3Adapter(true)

    override fun initView() {
        requireView().apply {
            findViewById<KtRefreshLayout>(R.id.refreshLayout0).adapter = findViewById<TransOrder3ListView>(R.id.listView0).uiAdapter
            // The filter's lSysTableBtn, listWhere and sysId are read at call time, so a new
            // selection takes effect on the next load.
            findViewById<KtRefreshLayout>(R.id.refreshLayout0).setOnLoaData { isRefresh ->
                apiOrder.transOrder3List(
                    findViewById<KtRefreshLayout>(R.id.refreshLayout0).run { page },
                    findViewById<FilterView>(R.id.filterView0).lSysTableBtn,
                    findViewById<FilterView>(R.id.filterView0).listWhere,
                    findViewById<FilterView>(R.id.filterView0).sysId,
                ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout0), isRefresh) {
                    // Only refresh responses replace the cache, so later pages never overwrite the
                    // cached first page.
                    if (isRefresh) cacheData0 = it.array
                    findViewById<KtRefreshLayout>(R.id.refreshLayout0).setData(it.array.toList(TransOrder3Bean::class.java), isRefresh)
                }
            }

            findViewById<KtRecyclerView>(R.id.recyclerView1).adapter = this@TransOrder3Fragment.adapter1
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).adapter = this@TransOrder3Fragment.adapter1
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData { isRefresh ->
                apiOrder.myQuoteGoodsList(
                    findViewById<KtRefreshLayout>(R.id.refreshLayout1).run { page },
                    findViewById<FilterView>(R.id.filterView1).lSysTableBtn,
                    findViewById<FilterView>(R.id.filterView1).listWhere,
                    findViewById<FilterView>(R.id.filterView1).sysId,
                ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout1), isRefresh) {
                    // Same rule as list 0: only a refresh writes cacheData1.
                    if (isRefresh) cacheData1 = it.array
                    findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(it.array.toList(GoodsBean::class.java), isRefresh)
                }
            }
        }
    }

    /**
     * Written in the load callbacks and read in initData.
     */
    private var cacheData0 by spJsonArray()
    private var cacheData1 by spJsonArray()

    /**
     * Fills both lists from cache before any network reply arrives.
     */
    override fun initData() {
        requireView().apply {
            findViewById<KtRefreshLayout>(R.id.refreshLayout0).setData(cacheData0.toList(TransOrder3Bean::class.java))
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(cacheData1.toList(GoodsBean::class.java))
        }
    }

    override fun loadData() {
        requireView().apply {
            // Skips a list whose filter has not been initialised yet.
            if (findViewById<FilterView>(R.id.filterView0).isInit) findViewById<KtRefreshLayout>(R.id.refreshLayout0).loadData(true)
            if (findViewById<FilterView>(R.id.filterView1).isInit) findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        }
    }

}
