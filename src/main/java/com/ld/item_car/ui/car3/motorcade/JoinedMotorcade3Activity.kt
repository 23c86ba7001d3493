/*
 * Shows the fleets that the entity given by the "id" intent extra has joined. onCreate sets the
 * layout, attaches the list adapter with an empty-state view in initView, then makes one request
 * in loadData. Its success handler fills both the header view and the list.
 */
package com.ld.item_car.ui.car3.motorcade

import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.adapter.JoinedMotorcadeAdapter
import com.ld.item_car.bean.JoinedMotorcadeBean
import com.ld.item_car.view.Car3HeadView
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip

@Router("joinedMotorcade3")
class JoinedMotorcade3Activity : BaseActivity() {

    private val id by intentStringExtra("id")
    private val adapter = JoinedMotorcadeAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run after setContentView because it looks up views in this layout, and
        // before loadData so the adapter is attached when results arrive.
        setContentView(R.layout.activity_joined_motorcade3)
        initView()
        loadData()
    }


    override fun initView() {
        val recyclerView = findViewById<KtRecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun loadData() {
        apiShip.joinedMotorcadeList(id).okSuccess(base) {
            // The response's data object feeds the header, while its "fleets" array becomes the
            // list rows.
            findViewById<Car3HeadView>(R.id.carHeadView).setData(it.data)
            // setNewData replaces the previous rows rather than appending.
            adapter.setNewData(it.gotArray("fleets").toList(JoinedMotorcadeBean::class.java))
        }
    }

}
