/*
 * Shows four paged lists in one screen, each a KtRecyclerView fed by a KtRefreshLayout whose load
 * callback asks an apiCar endpoint for the layout's current page. onCreated hides or shows the
 * back button, wires the lists and the title's right button, then fills each adapter from its
 * cached first page. onResume calls loadData, which asks all four layouts for a refresh. Each
 * response goes through okRefreshSuccess into the same layout's setData, with the isRefresh flag
 * passed through, and a refresh also overwrites that list's cache.
 */
package com.ld.item_car.ui.car

import android.os.Bundle
import android.view.View
import com.ld.item_car.R
import com.ld.item_car.adapter.CarAdapter
import com.ld.item_car.adapter.MotorcadeAdapter
import com.ld.library.bean.CarBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar
import org.json.JSONArray

@Router("car")
class CarFragment : BaseFragment() {
    /**
     * Each list keeps its last refreshed first page in an spJsonArray-backed property, so
     * initData can show rows before any request answers.
     */
    private var cacheData0: JSONArray by spJsonArray()
    private var cacheData1: JSONArray by spJsonArray()
    private var cacheData2: JSONArray by spJsonArray()
    private var cacheData3: JSONArray by spJsonArray()

    /**
     * adapter0 and adapter2 are built alike and both load apiCar.vehicleList, adapter1 takes 1 and
     * loads myVehicleList, and adapter3 loads motorcadeList while its rows are still parsed as
     * CarBean.
     */
    private val adapter0 = CarAdapter(this, 0)
    private val adapter1 = CarAdapter(this, 1)
    private val adapter2 = CarAdapter(this, 0)
    private val adapter3 = MotorcadeAdapter(this)

    override fun getLayout(): Int {
        return R.layout.fragment_car
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        // The back button is hidden when hosted by the main screen
        view!!.findViewById<KtTitleView>(R.id.titleView).imageLeftView.visibility =
            if ((activity as BaseActivity).path == "main") View.GONE else View.VISIBLE
        // initView must register the load callbacks before any loadData(true) asks a layout to
        // fetch, and initData only shows cached rows until those fetches answer.
        initView()
        initEvent()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume re-fetches all four first pages, so rows added in
        // CarAddActivity show up on return and replace the cached rows shown by initData.
        loadData()
    }

    override fun initView() {
        view!!.findViewById<KtRecyclerView>(R.id.recyclerView0).adapter = adapter0
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout0).run {
            setAdapter(adapter0)
            // Each adapter inflates its own empty view, since one Android view can have only one
            // parent.
            adapter0.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_car, null))
            // The page sent is whatever the refresh layout currently holds, so paging state lives
            // in KtRefreshLayout, and this callback only turns that page into a request.
            setOnLoaData { isRefresh ->
                apiCar.vehicleList(view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout0).page)
                    .okRefreshSuccess(
                        base,
                        view!!.findViewById(R.id.refreshLayout0),
                        isRefresh
                    ) {
                        // Only a refresh replaces the cache, so it holds the first page rather
                        // than a later page loaded afterwards.
                        if (isRefresh) cacheData0 = it.array
                        view!!.findViewById<KtRefreshLayout>(
                            R.id.refreshLayout0
                        ).setData(it.array.toList(CarBean::class.java), isRefresh)
                    }
            }
        }
        view!!.findViewById<KtRecyclerView>(R.id.recyclerView1).adapter = adapter1
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout1).run {
            setAdapter(adapter1)
            adapter1.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_car, null))
            setOnLoaData { isRefresh ->
                apiCar.myVehicleList(view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout1).page)
                    .okRefreshSuccess(
                        base,
                        view!!.findViewById(R.id.refreshLayout1),
                        isRefresh
                    ) {
                        if (isRefresh) cacheData1 = it.array
                        view!!.findViewById<KtRefreshLayout>(
                            R.id.refreshLayout1
                        ).setData(it.array.toList(CarBean::class.java), isRefresh)
                    }
            }
        }
        view!!.findViewById<KtRecyclerView>(R.id.recyclerView2).adapter = adapter2
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout2).run {
            setAdapter(adapter2)
            adapter2.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_car, null))
            setOnLoaData { isRefresh ->
                apiCar.vehicleList(view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout2).page)
                    .okRefreshSuccess(
                        base,
                        view!!.findViewById(R.id.refreshLayout2),
                        isRefresh
                    ) {
                        if (isRefresh) cacheData2 = it.array
                        view!!.findViewById<KtRefreshLayout>(
                            R.id.refreshLayout2
                        ).setData(it.array.toList(CarBean::class.java), isRefresh)
                    }
            }
        }

        view!!.findViewById<KtRecyclerView>(R.id.recyclerView3).adapter = adapter3
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout3).run {
            setAdapter(adapter3)
            adapter3.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_car, null))
            // Same pattern as the vehicle lists, but against the motorcade endpoint; its cache is
            // likewise written only on refresh.
            setOnLoaData { isRefresh ->
                apiCar.motorcadeList(
                    view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout3).page
                ).okRefreshSuccess(
                    base,
                    view!!.findViewById(R.id.refreshLayout3),
                    isRefresh
                ) {
                    if (isRefresh) cacheData3 = it.array
                    view!!.findViewById<KtRefreshLayout>(
                        R.id.refreshLayout3
                    ).setData(it.array.toList(CarBean::class.java), isRefresh)
                }
            }
        }
    }

    override fun initEvent() {
        view!!.findViewById<KtTitleView>(R.id.titleView).setRightListener {
            // No result is read back from this screen; the lists pick up changes through the
            // refresh in onResume.
            openIntent(CarAddActivity::class).start()
        }
    }

    override fun initData() {
        // Cached arrays go through the same toList(CarBean) as fresh responses, so cached and
        // fetched rows bind identically in the adapters.
        adapter0.setNewData(cacheData0.toList(CarBean::class.java))
        adapter1.setNewData(cacheData1.toList(CarBean::class.java))
        adapter2.setNewData(cacheData2.toList(CarBean::class.java))
        adapter3.setNewData(cacheData3.toList(CarBean::class.java))
    }

    override fun loadData() {
        // All four refreshes start together and finish independently, each updating only its own
        // layout and cache.
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout0).loadData(true)
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
        view!!.findViewById<KtRefreshLayout>(R.id.refreshLayout3).loadData(true)
    }

}
