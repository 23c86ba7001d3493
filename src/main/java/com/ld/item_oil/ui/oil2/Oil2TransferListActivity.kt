/*
 * Shows two paged lists for the same id: transfer records from transfer2List and transfer
 * applications from transfer2ApplyList. Each list has its own adapter, recycler view and refresh
 * layout, and each refresh layout keeps its own page number, so the two lists page and refresh
 * independently. initView must run before loadData, because loadData(true) asks each layout to
 * load through the callbacks that initView registers.
 */
package com.ld.item_oil.ui.oil2

import android.os.Bundle

import com.ld.item_oil.R
import com.ld.item_oil.adapter.Oil2TransferAdapter
import com.ld.item_oil.adapter.Oil2TransferApplyAdapter
import com.ld.item_oil.adapter.Oil2TransferApplyBean
import com.ld.item_oil.adapter.Oil2TransferBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation

@Router("oil2TransferList")
class Oil2TransferListActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    /**
     * adapter1 serves the transfer list and adapter2 serves the apply list. Each one is set on
     * both its recycler view and its refresh layout, and that layout then receives the parsed
     * rows.
     */
    private val adapter1 = Oil2TransferAdapter()
    private val adapter2 = Oil2TransferApplyAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil2_transfer_list)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView1).setAdapter(adapter1)
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setAdapter(adapter1)
        findViewById<KtRecyclerView>(R.id.recyclerView2).setAdapter(adapter2)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setAdapter(adapter2)
        // The page is read from refreshLayout1 itself each time the callback runs, and isRefresh
        // is passed through to both okRefreshSuccess and setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData { isRefresh ->
            apiOilStation.transfer2List(id, page = findViewById<KtRefreshLayout>(R.id.refreshLayout1).page).okRefreshSuccess(base, findViewById(R.id.refreshLayout1), isRefresh)  {
                val list = it.array.toList<Oil2TransferBean>()
                findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(list, isRefresh)
            }
        }
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setOnLoaData { isRefresh ->
            apiOilStation.transfer2ApplyList(id, page = findViewById<KtRefreshLayout>(R.id.refreshLayout2).page).okRefreshSuccess(base, findViewById(R.id.refreshLayout2), isRefresh)  {
                // Rows of the apply list are parsed as Oil2TransferApplyBean rather than
                // Oil2TransferBean, to match adapter2.
                val list = it.array.toList<Oil2TransferApplyBean>()
                findViewById<KtRefreshLayout>(R.id.refreshLayout2).setData(list, isRefresh)
            }
        }
    }

    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
    }

    override fun initEvent() {
    }
}
