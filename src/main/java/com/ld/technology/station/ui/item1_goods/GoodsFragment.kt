/*
 * Hosts the "goods" route: reads sId from the fragment arguments and passes it to two child pages
 * in a view pager. onCreated runs initView, initEvent and loadData in that order, so the pager is
 * built before events are attached.
 */
package com.ld.technology.station.ui.item1_goods

import android.content.Context
import android.os.Bundle
import android.view.View
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods3.Goods3Fragment0
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.ui.takeMapAddress
import kotlinx.android.synthetic.main.fragment_goods.*

@Router("goods")
class GoodsFragment : BaseFragment() {
    // Falls back to an empty string when there are no arguments or no "sId" key. Being lazy, it is
    // first read when initView builds the pages.
    private val sId by lazy { arguments?.getString("sId") ?: "" }
    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        // Each page gets the same sId. childFragmentManager is used because these pages are nested
        // inside this fragment.
        viewPager.setFragItems(
            listOf(
                KtFragItem(GoodsFragment0()).addArg("sId", sId),
                KtFragItem(Goods3Fragment0()).addArg("sId", sId),
            ), childFragmentManager
        )
    }

    override fun initEvent() {
        // The button is hidden before its listener is attached, so the handler only runs if
        // something later makes the button visible.
        buttonGo.visibility = View.GONE
        buttonGo.setDelayClickListener {
            (getRoot() as Context).takeMapAddress {

            }
        }
    }

    override fun loadData() {
    }

    override fun getLayout(): Int {
        return R.layout.fragment_goods
    }
}
