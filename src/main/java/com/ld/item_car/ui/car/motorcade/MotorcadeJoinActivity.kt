/*
 * Shows the invitations and applications attached to the motorcade id passed in the intent, in two
 * lists below a header view. onCreate wires the adapters, then the add button, then makes one
 * motorcadeInviteInfo request. That single response fills the header and both lists. The add
 * button opens MotorcadeSearchActivity with the same id.
 */
package com.ld.item_car.ui.car.motorcade

import android.os.Bundle

import com.ld.item_car.R
import com.ld.item_car.adapter.MotorcadeJoinAdapter
import com.ld.item_car.bean.MotorcadeJoinBean
import com.ld.library.util.okSuccess
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.json_ext.toList
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.activity_motorcade_join.*

class MotorcadeJoinActivity : BaseActivity() {

    private val id by intentStringExtra("id")

    // Both lists use the same adapter class; only the second argument (1 or 2) tells them apart.
    // adapter1 receives "invitationDetails" and adapter2 receives "applicationDetails".
    private val adapter1 = MotorcadeJoinAdapter(getBase(), 1)
    private val adapter2 = MotorcadeJoinAdapter(getBase(), 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade_join)
        initView()
        initEvent()
        // The adapters are attached in initView before loadData runs, so the response always has a
        // place to put its rows.
        loadData()
    }

    override fun initView() {
        recyclerView1.adapter = adapter1
        recyclerView2.adapter = adapter2
        adapter1.setEmptyView(inflate(R.layout.layout_list_empty))
        adapter2.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initEvent() {
        buttonAdd.setDelayClickListener {
            openIntent(MotorcadeSearchActivity::class)
                .putExtra("id", id)
                .start()
        }
    }

    override fun loadData() {
        apiCar.motorcadeInviteInfo(id).okSuccess(getBase()) {
            carHeadView.setData(it.data)
            // Both arrays come from the same response and are parsed into MotorcadeJoinBean lists.
            // setNewData replaces each list's whole contents, so an empty array shows the empty
            // layout set in initView.
            val list1 = it.gotArray("invitationDetails").toList<MotorcadeJoinBean>()
            val list2 = it.gotArray("applicationDetails").toList<MotorcadeJoinBean>()
            adapter1.setNewData(list1)
            adapter2.setNewData(list2)
        }
    }
}
