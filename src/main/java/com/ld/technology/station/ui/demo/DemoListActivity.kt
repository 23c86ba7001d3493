/*
 * List screen registered under the router key "demoActList", where a single QuickAdapter of empty
 * Bean items is shared by the recycler view and the refresh layout. onCreate sets the layout,
 * initView wires the adapter and load callback, and loadData triggers the first load.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router

@Router("demoActList")
class DemoListActivity:BaseActivity(){

    class Bean


    private val adapter=object : QuickAdapter<Bean>(R.layout.item_message) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.demo_activity_list)
        initView()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // Every load, whatever its argument, answers with exactly ten new Beans made by
        // reflection. This works because the empty Bean class has a public no-argument
        // constructor.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData {
            findViewById<KtRefreshLayout>(R.id.refreshLayout)
                .setData((0 until 10).map { Bean::class.java.newInstance() }, it)
        }
    }


    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

}
