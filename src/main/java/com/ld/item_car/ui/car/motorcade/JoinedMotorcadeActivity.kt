/*
 * Shows the fleets for the id passed in the launching intent: loadData sends that id to
 * joinedMotorcadeList, and the success block gives the response data to the header view and turns
 * its "fleets" array into JoinedMotorcadeBean items that replace the adapter's list.
 */
package com.ld.item_car.ui.car.motorcade

import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.adapter.JoinedMotorcadeAdapter
import com.ld.item_car.bean.JoinedMotorcadeBean
import com.ld.item_car.view.CarHeadView
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

/**
 * 已加入的车队
 */
@Router("joinedMotorcade")
class JoinedMotorcadeActivity : BaseActivity() {

    /**
     * Read through a delegate from the intent extra "id"; loadData uses it as the only request
     * parameter.
     */
    private val id: String by intentStringExtra("id")

    private val adapter = JoinedMotorcadeAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_joined_motorcade)
        initView()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        // This inflated layout is what the list shows when setNewData receives no fleets.
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun loadData() {
        apiCar.joinedMotorcadeList(id)
            .okSuccess(getBase()) {
                findViewById<CarHeadView>(R.id.carHeadView).setData(it.data)
                adapter.setNewData(it.gotArray("fleets").toList(JoinedMotorcadeBean::class.java))
            }
    }

}
