/*
 * Shows the current user's ship list as a paged, pull-to-refresh list, with a button to add a
 * ship. onCreate builds the views first. It then registers the load callback and the add-button
 * handler. Only after that does it ask the refresh layout to load, so a handler is registered
 * before the first load is requested. Each load fetches the page the layout reports and hands the
 * parsed rows back to the layout.
 */
package com.ld.item_car.ui.car3

import android.os.Bundle
import android.widget.Button
import com.ld.item_car.R
import com.ld.item_car.adapter.Car3Adapter
import com.ld.library.bean.Car3Bean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip

/**
 * 船舶列表
 */
@Router("selfCar3")
class SelfCar3Activity : BaseActivity() {

    /**
     * One instance is handed to both the recycler view and the refresh layout in initView.
     */
    private val adapter = Car3Adapter(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_car)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "船舶列表"
        findViewById<Button>(R.id.buttonAdd).text = "添加本人船舶"
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
    }

    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData(true)
    }

    override fun initEvent() {
        // isRefresh is passed unchanged to okRefreshSuccess and setData, and the page number is
        // read from the layout each time the callback runs.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).onLoaData = { isRefresh ->
            apiShip.myShipList(findViewById<KtRefreshLayout>(R.id.refreshLayout).getPage())
                .okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout), isRefresh) {
                    // The response's array is converted to Car3Bean objects before the list goes
                    // back to the refresh layout.
                    val list = it.array.toList(Car3Bean::class.java)
                    findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(list, isRefresh)
                }
        }
        findViewById<Button>(R.id.buttonAdd).setDelayClickListener {
            openIntent(Car3AddActivity::class).start()
        }
    }
}
