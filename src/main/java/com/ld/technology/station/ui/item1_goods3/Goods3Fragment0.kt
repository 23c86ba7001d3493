/*
 * Shows a paged goods list whose query is built from start and destination area pickers,
 * server-defined filters and the device position. onInit fetches the filter setup and builds the
 * filter UI from entry 1. It then calls loadData, which makes refreshLayout run the onLoaData
 * callback set in initView, and that callback requests a page from goodsList. The area pickers,
 * filterPopView, filterDialog and location callbacks all write into the shared listWhere map, and
 * each change reloads from the first page. onResume separately checks for an ongoing transport
 * order, at most once per ten seconds.
 */
package com.ld.technology.station.ui.item1_goods3

import android.app.Activity
import android.os.Bundle
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.ld.library.dialog.FilterDialog
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.library.view.FilterBean
import com.ld.library.view.FilterItem
import com.ld.library.view.loadFilter
import com.ld.technology.station.R
import com.ld.technology.station.adapter.Goods3Adapter
import com.ld.technology.station.bean.AreaBean
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.ld.technology.station.ui.pub.selectAreas
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.fragment_goods_0.*
import org.json.JSONArray
import org.json.JSONObject

@Router("goods30")
class Goods3Fragment0 : BaseFragment() {

    /**
     * Read from the fragment arguments, or an empty string when missing; it is passed to both
     * loadFilter and goodsList.
     */
    private val sId: String by lazy {
        arguments?.getString("sId") ?: ""
    }

    private var filterDialog: FilterDialog? = null

    /**
     * Delegated property that is overwritten with the raw first-page array on every refresh.
     */
    private var cacheData by spJsonArray()

    private var lSysBtn = ""
    /**
     * Taken from the filter setup and sent with every goodsList request.
     */
    internal var lSysTableBtn = ""

    /**
     * Shared query conditions; every writer here puts a String, and an empty string clears that
     * condition.
     */
    internal val listWhere = Json()
    /**
     * Holds the newest location fix as "longitude,latitude" until the next refresh copies it into
     * listWhere.
     */
    private var pendingPosition: String? = null
    /**
     * Epoch milliseconds of the last order check; starting at 0 makes the first resume always
     * check.
     */
    private var lastLoadTime: Long = 0

    /**
     * Current start-area selection, handed back to the picker so it reopens preselected.
     */
    internal var list1: ArrayList<AreaBean> = arrayListOf()
    internal var list2: ArrayList<AreaBean> = arrayListOf()

    private val adapter = Goods3Adapter()


    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        // Seeds the position from LocationUtil.now, so the first page has an origin before any
        // fresh fix arrives, e.g. "116.4,39.9".
        listWhere.put("positioning_custom", LocationUtil.now.longitude.toString() + "," + LocationUtil.now.latitude.toString())
    }

    override fun onInit() {
        // Filter views are built before the first loadData, so the first page already uses the
        // default conditions.
        loadFilter(sId) {
            setHttpData(it, 1)
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        loadTransOrderInfo()
    }

    override fun initView() {
        // The pop view is anchored to viewSelect3 and writes its choice straight into listWhere.
        filterPopView.init(viewSelect3, listWhere)
        filterPopView.setOnSelect {
            loadData()
        }
        viewSelect1.setOnClickListener {
            filterPopView.hide()
            activity?.let { act ->
                act.selectAreas("选择始发地", list1) {
                    list1 = it
                    if (list1.isNotEmpty()) {
                        viewSelect1.alpha = 1F
                        textSelect1.text = list1.joinToString(",") { it.name }
                        listWhere.put("startArea_custom", list1.joinToString(",") { it.id })
                    } else {
                        viewSelect1.alpha = 0.5F
                        textSelect1.text = "始发地"
                        listWhere.put("startArea_custom", "")
                    }
                    loadData()
                }
            }
        }
        viewSelect2.setOnClickListener {
            filterPopView.hide()
            activity?.let { act ->
                act.selectAreas("选择目的地", list2) {
                    list2 = it
                    if (list2.isNotEmpty()) {
                        viewSelect2.alpha = 1F
                        textSelect2.text = list2.joinToString(",") { it.name }
                        listWhere.put("endArea_custom", list2.joinToString(",") { it.id })
                    } else {
                        viewSelect2.alpha = 0.5F
                        textSelect2.text = "目的地"
                        listWhere.put("endArea_custom", "")
                    }
                    loadData()
                }
            }
        }
        // After the dialog changes listWhere, the filter button is dimmed when no condition is
        // set, and the list reloads.
        filterDialog = FilterDialog(context as Activity, listWhere) {
            viewFilter.alpha = if (filterDialog?.isEmpty() == true) 0.5F else 1F
            loadData()
        }
        viewFilter.setOnClickListener {
            filterPopView.hide()
            filterDialog?.show()
        }
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnLoaData { isRefresh ->
            if (isRefresh) {
                // Only a refresh (first page) takes a new position, the fix got since the last
                // refresh. Paging keeps the last positioning_custom value, so every page of one
                // listing shares one origin.
                pendingPosition?.let { listWhere.put("positioning_custom", it) }
                // The fix arrives asynchronously and is only stored, so it takes effect on the
                // next refresh, not on this request.
                LocationUtil.location(activity) {
                    pendingPosition = it.longitude.toString() + "," + it.latitude.toString()
                }
            }
            // page comes from refreshLayout, which decides whether this is page one or a further
            // page.
            apiOrder.goodsList(refreshLayout.page, sId, listWhere, lSysTableBtn, 3).okRefreshSuccess(base, refreshLayout, isRefresh) {
                if (isRefresh) {
                    cacheData = it.array
                }
                refreshLayout.setData(it.array.toList(GoodsBean::class.java), isRefresh)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }


    private fun loadTransOrderInfo() {
        // Throttle example: resuming 4 s after the last check skips it, while 12 s runs it. The
        // timestamp is set when the request is sent, so a failed check also waits 10 s.
        if (System.currentTimeMillis() - lastLoadTime > 10_000) {
            apiOrder.transOrder3Ing().okSuccess(base, false, onSuccess = { json ->
                val hasData = json.gotBoolean("hasTran")
                orderFloatView.isVisible = hasData
                if (hasData) {
                    val orderJson = json.gotJson("mUserHasOrderHighTranInfo")
                    val id = orderJson.gotString("id")
                    val status = orderJson.gotInt("tranSatsus")
                    val statusTxt = orderJson.gotString("tranSatsusTxt")
                    val signSatsus = orderJson.gotInt("signSatsus")
                    // signSatsus 0 means the order still awaits signing; any other value shows the
                    // server's status text.
                    if (signSatsus == 0) {
                        orderFloatView.setText("您有一个运单待签约")
                    } else {
                        orderFloatView.setText("您有一个运单$statusTxt")
                    }
                    orderFloatView.setOnLookListener {
                        openIntent(TransOrderInfoActivity::class).putExtra("id", id).start()
                    }
                }
            })
            lastLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * The default index is 0, but onInit passes 1.
     */
    private fun setHttpData(js: JSONArray, i: Int = 0) {
        val child = js.gotJson(i)
        lSysBtn = child.gotString("lSysBtn")
        lSysTableBtn = child.gotString("lSysTableBtn")
        setData(child.gotArray("lSysSearch"))
    }

    private fun setData(js: JSONArray?) {
        // With no filter definitions, both filter entry points are hidden and the method stops.
        if (js == null || js.isEmpty()) {
            viewSelect3.isInvisible = true
            viewFilter.isInvisible = true
            return
        }
        val list = arrayListOf<FilterItem>()
        if (js != null) {
            for (i in 0 until js.length()) {
                val json = js.get(i) as JSONObject
                val newItem = FilterItem().apply {
                    title = json.gotString("text")
                    // Numeric type codes map to FilterItem type names, and any unknown code gives
                    // an empty type.
                    type = when (json.gotInt("type")) {
                        1 -> "input"
                        2 -> "select"
                        3 -> "check"
                        4 -> "date"
                        5 -> "dateRange"
                        6 -> "range"
                        else -> ""
                    }
                    paramKey = json.gotString("code")
                    hint = json.gotString("placeholder")
                    dateType = json.gotString("dateType")
                    // Each lData entry becomes a FilterBean of its value and text.
                    this.list = json.gotArray("lData").toList(JSONObject::class.java).map {
                        FilterBean(it.gotString("value"), it.gotString("text"))
                    } as MutableList<FilterBean>
                }
                list.add(newItem)
            }
        }
        viewSelect3.isVisible = true
        // The first definition always goes to the pop view and the rest go to the dialog. For
        // example, three definitions give one pop filter and two dialog filters, and a single
        // definition hides the dialog button.
        filterPopView.setData(list.removeAt(0))
        if (list.isEmpty()) {
            viewFilter.isInvisible = true
        } else {
            viewFilter.isVisible = true
            filterDialog?.setData(list)
        }
    }


    override fun getLayout(): Int = R.layout.fragment_goods_0

}
