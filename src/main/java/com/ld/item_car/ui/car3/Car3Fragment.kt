/*
 * Shows two paged lists of Car3Bean records: the ship archive and the user's own ships. Each list
 * has its own refresh layout and adapter. onCreated wires the views and the add button, then fills
 * both adapters from the cached JSON so that rows appear before any request returns. Each time the
 * fragment resumes, loadData refreshes both lists. The refresh callback requests a page from
 * apiShip and, on success, hands the parsed list to the layout.
 */
package com.ld.item_car.ui.car3

import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.adapter.Car3Adapter
import com.ld.library.bean.Car3Bean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiShip
import kotlinx.android.synthetic.main.fragment_car3.*
import org.json.JSONArray

@Router("car3")
class Car3Fragment : BaseFragment() {
    /**
     * The first page of each list's latest refresh is saved through the spJsonArray delegate, so
     * initData can show it before the network answers.
     */
    private var cacheData0: JSONArray by spJsonArray()
    private var cacheData1: JSONArray by spJsonArray()
    private val adapter0 = Car3Adapter(this, 0)
    private val adapter1 = Car3Adapter(this, 1)

    override fun getLayout(): Int {
        return R.layout.fragment_car3
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        initData()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }


    override fun initView() {
        //船舶档案
        recyclerView0.setAdapter(adapter0)
        // The refresh layout gets the same adapter as the recycler view, so the lists passed to
        // its setData are what the screen shows.
        refreshLayout0.setAdapter(adapter0)
        // A refresh replaces both the list and the cache. A later page is appended by setData with
        // isRefresh false and leaves the cache unchanged.
        refreshLayout0.setOnLoaData { isRefresh ->
            apiShip.shipList(refreshLayout0.page).okRefreshSuccess(base, refreshLayout0, isRefresh) {
                if (isRefresh) cacheData0 = it.array
                refreshLayout0.setData(it.array.toList(Car3Bean::class.java), isRefresh)
            }
        }

        //我的船舶
        recyclerView1.setAdapter(adapter1)
        refreshLayout1.setAdapter(adapter1)
        refreshLayout1.setOnLoaData { isRefresh ->
            apiShip.myShipList(refreshLayout1.page).okRefreshSuccess(base, refreshLayout1, isRefresh) {
                if (isRefresh) cacheData1 = it.array
                refreshLayout1.setData(it.array.toList(Car3Bean::class.java), isRefresh)
            }
        }
    }

    override fun initEvent() {
        // The title's right button opens Car3AddActivity. A new entry shows on return because
        // onResume refreshes both lists.
        titleView.setRightListener {
            openIntent(Car3AddActivity::class).start()
        }
    }

    override fun initData() {
        adapter0.setNewData(cacheData0.toList(Car3Bean::class.java))
        adapter1.setNewData(cacheData1.toList(Car3Bean::class.java))
    }

    override fun loadData() {
        refreshLayout0.loadData(true)
        refreshLayout1.loadData(true)
    }
}
