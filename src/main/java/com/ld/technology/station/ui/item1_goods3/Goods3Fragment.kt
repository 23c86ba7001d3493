/*
 * Hosts a two-page view pager for a goods screen, registered with the router under "goods3". The
 * lifecycle hook runs initView, initEvent and loadData in that order, and loadData does nothing
 * here. The "sId" argument passed to this fragment is forwarded only to the first page.
 */
package com.ld.technology.station.ui.item1_goods3

import android.os.Bundle
import android.view.View
import com.ld.technology.station.R
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.fragment_goods.*

@Router("goods3")
class Goods3Fragment : BaseFragment() {

    // Read once on first use; an empty string is used when there are no arguments or no "sId" key.
    private val sId by lazy {
        arguments?.getString("sId") ?: ""
    }

    public override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        loadData()
    }

    override fun loadData() {

    }

    override fun getLayout(): Int {
        return R.layout.fragment_goods
    }

    override fun initView() {
        // Pages are built on the child fragment manager, so their lifecycle follows this fragment
        // rather than the activity.
        viewPager.setFragItems(
            listOf(
                KtFragItem(Goods3Fragment0()).addArg("sId", sId),
                KtFragItem(Goods3Fragment1())
            ), childFragmentManager
        )
    }

    override fun initEvent() {
        buttonGo.visibility = View.GONE
        buttonGo.setDelayClickListener {
            openIntent("http://203.0.113.1:8080/test/dstest.html").start()
        }

    }

}
