/*
 * Shows a searchable, paged list of cumulative orders. initView picks a list adapter from
 * TransType.type and registers a loader on refreshLayout, which requests apiMain.totalOrder with
 * the search text and the current page, then passes the parsed GoodsBean items back. onResume and
 * a search submit both go through loadData, which calls refreshLayout.loadData(). Tapping outside
 * the search field hides the keyboard.
 */
package com.ld.technology.station.ui.item6_mine.total

import android.os.Bundle
import android.view.MotionEvent

import com.ld.library.util.TransType
import com.ld.library.util.okRefreshSuccess
import com.ld.technology.station.R
import com.ld.technology.station.adapter.Goods3Adapter
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.GoodsBean
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import kotlinx.android.synthetic.main.activity_search_refresh.*

/**
 * 累计订单
 */
@Router("totalOrder")
class TotalOrderActivity : BaseActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_refresh)
        initView()
        initEvent()
    }

    // Runs on the first start right after onCreate and on every return to the foreground, so the
    // list is re-requested each time.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        titleView.textTitleView.text = "累计订单"
        searchView.hint = "请输入订单号"
        // Only types 1 and 3 set an adapter here; any other value sets none.
        when (TransType.type) {
            1 -> {
                val adapter = GoodsAdapter(true)
                recyclerView.adapter = adapter
                refreshLayout.adapter = adapter
            }
            3 -> {
                val adapter = Goods3Adapter(true)
                recyclerView.adapter = adapter
                refreshLayout.adapter = adapter
            }
        }
        // The same isRefresh flag goes to both okRefreshSuccess and setData, so the request
        // handling and the list update use one mode.
        refreshLayout.setOnLoaData { isRefresh ->
            hideSoft()
            val link = apiMain.totalOrder(searchView.string, refreshLayout.page)
            link.okRefreshSuccess(base, refreshLayout, isRefresh) {
                refreshLayout.setData(it.array.toList<GoodsBean>(), isRefresh)
            }
        }
    }

    override fun initEvent() {
        searchView.setOnSearchListener {
            hideSoft()
            loadData()
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(ev!=null) {
            // Checks only ACTION_DOWN, so one tap hides the keyboard once. The event still goes to
            // super, so normal dispatch continues.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (!searchView.inRangeOfView(ev)) {
                    hideSoft()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
