/*
 * Shows two paged, filterable lists: transport orders and the user's quoted goods. Each list has a
 * filter view, which supplies the query parameters, and a refresh layout, which tracks the page
 * and calls the API. loadFilter fetches the filter data for sId, fills both filter views, shows
 * the cached first pages, and then starts a refresh. Each successful refresh replaces that list's
 * cache, and onResume refreshes both lists again.
 */
package com.ld.technology.station.ui.item4_trans_order

import android.os.Bundle
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.loadFilter
import com.ld.technology.station.R
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.bean.TransOrderBean
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.fragment_order.*
import org.json.JSONArray

@Router("order")
class TransOrderFragment : BaseFragment() {

    private val sId by lazy {
        arguments?.getString("sId") ?: ""
    }

    // First pages of both lists, kept in shared preferences and shown before loading
    private var cacheData0: JSONArray by spJsonArray()
    private var cacheData1: JSONArray by spJsonArray()

    private val adapter1 = GoodsAdapter(true)

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
    }

    override fun onInit() {
        // The filter views are filled before initData and loadData run, because loadData checks
        // each filter's isInit and the requests read that filter's query fields.
        loadFilter(sId) {
            filterView0.setHttpData(it, 0)
            filterView0.setOnSelect {
                refreshLayout0.loadData()
            }
            filterView1.setHttpData(it, 1)
            filterView1.setOnSelect {
                refreshLayout1.loadData()
            }
            initData()
            loadData()
        }
    }

    override fun getLayout() = R.layout.fragment_order

    override fun onResume() {
        super.onResume()
        // Because loadData skips any list whose filter reports isInit false, a resume before the
        // filter callback sends no request for that list.
        loadData()
    }

    override fun initView() {
        refreshLayout0.adapter = listView0.uiAdapter
        refreshLayout0.setOnLoaData { isRefresh ->
            apiOrder.transOrderList(
                refreshLayout0.page,
                filterView0.lSysTableBtn,
                filterView0.listWhere,
                filterView0.sysId
            )
                .okRefreshSuccess(base, refreshLayout0, isRefresh) {
                    // Only a refresh replaces the cache, so it holds the first page; pages after
                    // it are appended by setData and never cached.
                    if (isRefresh) {
                        cacheData0 = it.array
                    }
                    refreshLayout0.setData<TransOrderBean>(it.array.toList(), isRefresh)
                }
        }

        recyclerView1.adapter = adapter1
        // adapter1 is shared by the recycler view and the refresh layout, so rows set through the
        // layout appear in that recycler view.
        refreshLayout1.adapter = adapter1
        refreshLayout1.setOnLoaData { isRefresh ->
            apiOrder.myQuoteGoodsList(
                refreshLayout1.page,
                filterView1.lSysTableBtn,
                filterView1.listWhere,
                filterView1.sysId
            )
                .okRefreshSuccess(base, refreshLayout1, isRefresh) {
                    if (isRefresh) {
                        cacheData1 = it.array
                    }
                    refreshLayout1.setData<GoodsBean>(it.array.toList(), isRefresh)
                }
        }
    }

    override fun initData() {
        // Cached rows are shown without a request, so the lists are filled before the first load
        // finishes.
        refreshLayout0.setData<TransOrderBean>(cacheData0.toList())
        refreshLayout1.setData<GoodsBean>(cacheData1.toList())
    }

    override fun loadData() {
        if (filterView0.isInit) {
            refreshLayout0.loadData(true)
        }
        if (filterView1.isInit) {
            refreshLayout1.loadData(true)
        }
    }

}
