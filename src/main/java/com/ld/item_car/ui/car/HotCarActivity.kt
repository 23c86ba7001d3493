/*
 * Screen registered with the router as "hotCar" that shows vehicles in a paged, pull-to-refresh
 * list and has a button that opens CarAddActivity. onCreate sets the layout, then attaches the
 * adapter, registers the page loader, and requests the first load.
 */
package com.ld.item_car.ui.car

import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.adapter.CarAdapter
import com.ld.library.bean.CarBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.activity_hot_car.*

@Router("hotCar")
class HotCarActivity : BaseActivity() {
    // Passes mode 0 to CarAdapter; SelfCarActivity uses the same setup with 1.
    private val adapter = CarAdapter(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_car)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        recyclerView.setAdapter(adapter)
        // The list and the refresh layout share this one adapter instance.
        refreshLayout.adapter = adapter
        adapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_car, null))
    }

    override fun loadData() {
        // Starts the first load with true as the refresh flag.
        refreshLayout.loadData(true)
    }

    override fun initEvent() {
        refreshLayout.setOnLoaData { isRefresh ->
            apiCar.vehicleList(refreshLayout.page).okRefreshSuccess(base, refreshLayout, isRefresh) {
                // Converts the response array into CarBean rows and passes isRefresh on, so
                // setData can tell a refresh from a next-page load.
                refreshLayout.setData(it.array.toList(CarBean::class.java), isRefresh)
            }
        }
        buttonAdd.setDelayClickListener {
            openIntent(CarAddActivity::class).start()
        }
    }
}
