/*
 * Fragment twin of DemoListActivity, registered under "demoFragList". onCreated binds one
 * QuickAdapter of empty Bean items to both the recycler view and the refresh layout, then triggers
 * a load. Each load returns ten fresh Beans.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router

@Router("demoFragList")
class DemoListFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.demo_fragment_list
    }

    class Bean

    private val adapter=object : QuickAdapter<Bean>(R.layout.item_message) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {

        }
    }


    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        loadData()
    }

    override fun initView() {
        // Each view!! throws if the fragment has no view, so initView and loadData only work after
        // the layout from getLayout is in place.
        view!!.findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // The callback's argument is passed unchanged to setData, together with ten reflectively
        // created Beans, which needs Bean's no-argument constructor.
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData {
            view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout)
                .setData((0 until 10).map { Bean::class.java.newInstance() }, it)
        }
    }


    override fun loadData() {
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

}
