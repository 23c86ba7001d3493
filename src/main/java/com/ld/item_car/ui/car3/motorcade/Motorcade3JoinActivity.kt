/*
 * Lists a fleet's pending joins in two lists, using the "id" intent extra. One adapter is bound
 * per RecyclerView, each with its own empty view. loadData fills the header from the response's
 * data, then replaces both lists from the response's invitationDetails and applicationDetails
 * arrays. The add button opens the search screen for the same fleet id.
 */
package com.ld.item_car.ui.car3.motorcade

import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.adapter.MotorcadeJoinAdapter
import com.ld.item_car.bean.MotorcadeJoinBean
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_motorcade3_join.*

/**
 * 加盟船队
 */
class Motorcade3JoinActivity : BaseActivity() {

    // Fleet id, sent to motorcadeInviteInfo and passed on to the search screen.
    private val id by intentStringExtra("id")

    // The two adapters differ only by the second argument, 1 or 2. adapter1 shows
    // invitationDetails and adapter2 shows applicationDetails.
    private val adapter1 = MotorcadeJoinAdapter(base, 1)
    private val adapter2 = MotorcadeJoinAdapter(base, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motorcade3_join)

        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        recyclerView1.setAdapter(adapter1)
        recyclerView2.setAdapter(adapter2)

        // Each adapter gets its own inflated empty view, because one view cannot be attached to
        // two lists.
        adapter1.setEmptyView(inflate(R.layout.layout_list_empty))
        adapter2.setEmptyView(inflate(R.layout.layout_list_empty))
    }

    override fun initEvent() {
        // Passes the same "id" so the search screen works on this fleet.
        buttonAdd.setDelayClickListener {
            openIntent(Motorcade3SearchActivity::class)
                .putExtra("id", id)
                .start()
        }
    }

    override fun loadData() {
        apiShip.motorcadeInviteInfo(id).okSuccess(base) {
            // The header takes the data object, while both arrays below are read from the response
            // itself, not from data.
            carHeadView.setData(it.data)

            val invitationDetails = it.gotArray("invitationDetails").toList<MotorcadeJoinBean>()
            val applicationDetails = it.gotArray("applicationDetails").toList<MotorcadeJoinBean>()

            // setNewData replaces each list's contents, so an empty array shows that adapter's
            // empty view.
            adapter1.setNewData(invitationDetails)
            adapter2.setNewData(applicationDetails)
        }
    }
}
