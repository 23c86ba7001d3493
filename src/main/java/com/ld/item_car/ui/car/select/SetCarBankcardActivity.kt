/*
 * Shows a searchable, paged list of bank cards for the vehicleID passed in the intent, with a
 * title action that opens the bank card entry screen. initView gives one adapter to both the list
 * and refreshLayout, and registers the load callback that queries apiBankcard with the search text
 * and current page. loadData only asks refreshLayout to load, so it depends on that callback being
 * registered first. onCreate runs initView before onResume, and onResume reloads the list every
 * time the screen comes back.
 */
package com.ld.item_car.ui.car.select

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.ld.item_car.R
import com.ld.item_car.adapter.CarBankcardAdapter
import com.ld.library.bean.BankcardBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiBankcard
import kotlinx.android.synthetic.main.activity_car_search_refresh.*

@Router("setCarBankcard")
class SetCarBankcardActivity : BaseActivity() {
    private val vehicleID by intentStringExtra("vehicleID")
    // Lazy, so the adapter is built on first use in initView, once the intent holding vehicleID is
    // available.
    private val adapter by lazy { CarBankcardAdapter(this, vehicleID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_search_refresh)
        titleView.textTitleView.text = "收款设置"
        val rightText = "新增"
        titleView.textRightView.text = rightText
        // Show the right text only when it has content, hiding the right image
        if (rightText.isNotEmpty()) {
            titleView.textRightView.visibility = View.VISIBLE
            titleView.imageRightView.visibility = View.GONE
        } else {
            titleView.textRightView.visibility = View.GONE
        }
        searchView.hint = "请输入银行卡号"
        initView()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
        // The search text and page are read each time the callback runs, so a new search uses the
        // current input. isRefresh goes to both okRefreshSuccess and setData, so both treat the
        // response as the same kind of load.
        refreshLayout.setOnLoaData { isRefresh ->
            apiBankcard.carBankcardList(vehicleID, searchView.string, refreshLayout.page)
                .okRefreshSuccess(base, refreshLayout, isRefresh) {
                    refreshLayout.setData(it.array.toList(BankcardBean::class.java), isRefresh)
                }
        }
    }

    override fun initEvent() {
        titleView.setDelayRightListener {
            // No result is handled here; the list is reloaded by onResume when this screen is
            // shown again.
            openIntent("bankcard").start()
        }
        searchView.setOnSearchListener {
            loadData()
        }
    }

    // Hide the soft keyboard when a touch starts outside the search view
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (!inRangeOfView(searchView, ev)) {
                hideSoft(this@SetCarBankcardActivity)
            }
        }
        // The event is always passed on, so the touch still reaches the views after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }

    override fun loadData() {
        refreshLayout.loadData()
    }
}
