/*
 * Shows a paged ship list through refreshLayout and links to the add-ship screen. The loading
 * callback is registered in initEvent before loadData asks refreshLayout to refresh, so the first
 * page is fetched through that callback. Each page comes from apiShip.shipList, and its array is
 * converted to Car3Bean items.
 */
package com.ld.item_car.ui.car3

import android.os.Bundle

import com.ld.item_car.R
import com.ld.item_car.adapter.Car3Adapter
import com.ld.library.bean.Car3Bean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_hot_car.*

@Router("hotCar3")
class HotCar3Activity : BaseActivity() {
    // Created along with the activity, so the same adapter is attached in initView to both
    // recyclerView and refreshLayout.
    private val adapter = Car3Adapter(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_car)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        titleView.textTitleView.text = "船舶列表"
        buttonAdd.text = "添加常驾船舶"
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }

    override fun initEvent() {
        // Requests the page number that refreshLayout holds. isRefresh is passed to both
        // okRefreshSuccess and setData, so a refresh and a load-more take separate paths there.
        refreshLayout.setOnLoaData { isRefresh ->
            apiShip.shipList(refreshLayout.page)
                    .okRefreshSuccess(base, refreshLayout, isRefresh) {
                        refreshLayout.setData(it.array.toList(Car3Bean::class.java), isRefresh)
                    }
        }
        buttonAdd.setDelayClickListener {
            openIntent(Car3AddActivity::class).start()
        }
    }
}
