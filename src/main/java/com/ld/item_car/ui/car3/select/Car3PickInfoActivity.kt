/*
 * Shows a vehicle's claim details by id and lets the user claim it. loadData fetches the record
 * with shipPickInfo. initData maps it into CarPickInfo, fills the head view from the raw JSON and
 * fills the form with plate and owner. It then shows either the pick button or the already-picked
 * button. A successful pickShip call shows a toast and then calls finish(1000).
 */
package com.ld.item_car.ui.car3.select

import android.os.Bundle
import android.view.View

import com.ld.item_car.R
import com.ld.library.bean.FormBean
import com.ld.library.util.*
import com.lorsator.json_ext.*
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.*
import com.lorsator.mvp.ext_view.*
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.activity_car3_pick_info.*

import org.json.JSONObject

@Router("car3PickInfo")
class Car3PickInfoActivity : BaseActivity() {
    val id: String by intentStringExtra("id")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car3_pick_info)
        // The click handler is attached before any data arrives, but the buttons only become
        // visible in initData.
        initEvent()
        loadData()
    }

    private fun initData(data: JSONObject) {
        val info = data.toBean<CarPickInfo>()
        carHeadView.setData(data)
        formInfoListView.setData(
            listOf(
                FormBean("车牌号码", info.plateNo),
                FormBean("所有人", info.owner)
            )
        )
        viewBottom.visibility = View.VISIBLE
        // Exactly one of the two buttons is visible, chosen by canClaim.
        buttonPick.visibility = if (info.canClaim) View.VISIBLE else View.GONE
        buttonHasPick.visibility = if (info.canClaim) View.GONE else View.VISIBLE
    }

    override fun loadData() {
        apiShip.shipPickInfo(id).okSuccess(base) {
            initData(it.data)
        }
    }

    override fun initEvent() {
        buttonPick.setDelayClickListener {
            apiShip.pickShip(id).okSuccess(base) {
                toast("认领成功")
                finish(1000)
            }
        }
    }
}
