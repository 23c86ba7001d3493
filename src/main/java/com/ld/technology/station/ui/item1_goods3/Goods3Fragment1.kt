/*
 * Shows an editable list of lines plus a recommended goods list, both filled by the
 * pull-to-refresh handler. initView attaches the goods adapter, and initEvent registers the
 * refresh, manage and add handlers. loadData then starts loading through refreshLayout, after
 * those handlers are set. The manage button toggles edit mode on linesListView and mirrors that
 * state in its label.
 */
package com.ld.technology.station.ui.item1_goods3

import android.os.Bundle
import com.ld.technology.station.R
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item1_goods.other.lines.AddLinesActivity
import com.ld.technology.station.ui.item1_goods.other.lines.LinesListView
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.fragment_goods_1.*

@Router("goods31")
class Goods3Fragment1 : BaseFragment() {

    // Created together with the fragment; the refresh handler replaces its data.
    val recommendAdapter = GoodsAdapter()

    public override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        loadData()
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_goods_1
    }

    override fun initView() {
        recyclerRecommend.adapter = recommendAdapter
    }

    override fun initEvent() {
        refreshLayout.setOnRefresh {
            // After 500 ms both lists are replaced, with 4 line beans and 2 goods beans built by
            // reflection. Reflection needs a public no-argument constructor on each bean class.
            // loadOk then ends the refreshing state.
            delay(500) {
                linesListView.adapter.setNewData(List(4) {
                    LinesListView.Bean::class.java.newInstance()
                })
                recommendAdapter.setNewData(List(2) {
                    GoodsBean::class.java.newInstance()
                })
                refreshLayout.loadOk()
            }
        }

        buttonManage.setOnClickListener {
            linesListView.changeManage()
            // The label is chosen after the toggle: "完成" while in manage mode, "管理" otherwise.
            buttonManage.text = if (linesListView.isManage) "完成" else "管理"
        }
        buttonAddLines.setDelayClickListener {
            openIntent(AddLinesActivity::class).start()
        }
    }

}
