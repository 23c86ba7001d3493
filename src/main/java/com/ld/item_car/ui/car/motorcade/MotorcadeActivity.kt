/*
 * Shows two paged lists, fleets and fleet records, each with its own adapter and refresh layout.
 * initView wires each layout's load callback to its API call with the layout's current page, and
 * on success the response array becomes CarBean items handed back to that layout. loadData
 * refreshes both lists and runs from onCreate, after a successful invite, and per list on a bus
 * message. The title is set separately once user info has loaded.
 */
package com.ld.item_car.ui.car.motorcade

import android.os.Bundle
import android.widget.Button
import com.ld.item_car.R
import com.ld.item_car.adapter.MotorcadeAdapter
import com.ld.item_car.adapter.MotorcadeRecordAdapter
import com.ld.library.bean.CarBean
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiIm
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.AppDataManager
import com.tencent.qcloud.tuicore.selectAllCar

/**
 * 车队列表与车队记录
 */
@Router("motorcade")
class MotorcadeActivity : BaseActivity() {

    /**
     * adapter1 backs recyclerView1 and refreshLayout1 (fleets); adapter2 backs recyclerView2 and
     * refreshLayout2 (records).
     */
    private val adapter1 = MotorcadeAdapter(getBase())
    private val adapter2 = MotorcadeRecordAdapter(getBase())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade)
        initView()
        initEvent()
        loadData()
    }

    /**
     * Each bus message refreshes just one list: "UPDATE_0" reloads the fleet list, "UPDATE_1" the
     * record list, and any other message is ignored.
     */
    override fun onBus(msg: String) {
        if (msg == "UPDATE_0") {
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        } else if (msg == "UPDATE_1") {
            findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
        }
    }

    override fun initView() {
        // The title is written inside the callback, so it uses SpCache.name as it stands once
        // loadUserInfo has finished.
        AppDataManager.loadUserInfo(getBase(), true) {
            findViewById<KtTitleView>(R.id.titleView).textTitleView.text = SpCache.name + "的车队"
        }
        findViewById<KtRecyclerView>(R.id.recyclerView1).setAdapter(adapter1)
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setAdapter(adapter1)
        findViewById<KtRecyclerView>(R.id.recyclerView2).setAdapter(adapter2)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setAdapter(adapter2)
        // Each load callback asks for the page that its layout reports from getPage and passes the
        // same isRefresh flag on to okRefreshSuccess and setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData { isRefresh ->
            apiCar.motorcadeList(findViewById<KtRefreshLayout>(R.id.refreshLayout1).getPage(), 1)
                .okRefreshSuccess(getBase(), findViewById(R.id.refreshLayout1), isRefresh) {
                    findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(it.array.toList(CarBean::class.java), isRefresh)
                }
        }
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setOnLoaData { isRefresh ->
            apiCar.motorcadeRecordList(findViewById<KtRefreshLayout>(R.id.refreshLayout2).getPage())
                .okRefreshSuccess(getBase(), findViewById(R.id.refreshLayout2), isRefresh) {
                    findViewById<KtRefreshLayout>(R.id.refreshLayout2).setData(it.array.toList(CarBean::class.java), isRefresh)
                }
        }
    }

    override fun initEvent() {
        findViewById<Button>(R.id.buttonAdd).setDelayClickListener {
            // Once a car is picked, its id is sent as an invitation; on success the server's
            // message is shown and loadData refreshes both lists.
            selectAllCar { car ->
                apiIm.inviteJoinMotorcade(car.id)
                    .okSuccess(getBase()) {
                        toast(it.msg)
                        loadData()
                    }
            }
        }
    }

    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
    }

}
