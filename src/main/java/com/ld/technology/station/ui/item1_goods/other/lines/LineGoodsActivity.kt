/*
 * Lists goods for a line in a refreshable list backed by GoodsAdapter. The first load starts in
 * onCreate. The refresh layout then calls back with isRefresh, and the callback, after a delay of
 * 500, hands ten reflectively created GoodsBean objects to setData along with that flag.
 */
package com.ld.technology.station.ui.item1_goods.other.lines

import android.os.Bundle
import com.ld.technology.station.R
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.GoodsBean
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_java.delay
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_line_goods.*

@Router("lineGoods")
class LineGoodsActivity : BaseActivity() {
    private val adapter = GoodsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_goods)
        // initView runs first so the load callback is already registered when loadData starts the
        // first load.
        initView()
        loadData()
    }

    override fun initView() {
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnLoaData { isRefresh ->
            // Fills the list with empty placeholder items after a short delay
            delay(500) {
                val list = arrayListOf<GoodsBean>()
                for (i in 0 until 10) {
                    list.add(GoodsBean::class.java.newInstance())
                }
                refreshLayout.setData(list, isRefresh)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }
}
