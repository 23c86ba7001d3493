/*
 * Shows a lines list and a recommended-goods list under a refresh layout. A refresh waits 500 ms,
 * then fills the lines list with four default Bean items and the recommendations with two default
 * GoodsBean items. A manage button toggles the lines list's manage mode and updates its own label,
 * and another button opens AddLinesActivity. loadData only delegates to refreshLayout.
 */
package com.ld.technology.station.ui.item1_goods

import com.ld.technology.station.R
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item1_goods.other.lines.AddLinesActivity
import com.ld.technology.station.ui.item1_goods.other.lines.LinesListView
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import android.os.Bundle
import kotlinx.android.synthetic.main.fragment_goods_1.*

@Router("goods1")
class GoodsFragment1 : BaseFragment() {
    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        // recommendAdapter is declared at the end of the class but is initialized at construction,
        // so it already exists here.
        recyclerRecommend.adapter = recommendAdapter
    }

    override fun initEvent() {
        refreshLayout.setOnRefresh {
            // Each refresh sets fixed counts: four lines beans and two goods beans.
            delay(500) {
                linesListView.adapter.setNewData(List(4) { LinesListView.Bean() })
                recommendAdapter.setNewData(List(2) { GoodsBean() })
            }
        }
        buttonManage.setOnClickListener {
            linesListView.changeManage()
            // The label is read after changeManage, so it shows the new state: "完成" while
            // managing, "管理" otherwise.
            buttonManage.text = if (linesListView.isManage) "完成" else "管理"
        }
        buttonAddLines.setDelayClickListener {
            openIntent(AddLinesActivity::class).start()
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_goods_1
    }

    //列表-------------------------
    val recommendAdapter = GoodsAdapter()
}
