/*
 * Shows a paged goods list that can be filtered by origin areas, destination areas, a pop-up
 * filter and a filter dialog, plus a floating notice for a transport order in progress. Every
 * filter control writes its values into the shared listWhere Json and then calls loadData. The
 * refresh layout's load callback sends listWhere, the page number and lSysTableBtn to
 * apiOrder.goodsList. onInit first fetches the filter configuration for sId, builds the filter
 * controls from it and only then starts loading. onResume checks for an active transport order, at
 * most once every ten seconds.
 */
package com.ld.technology.station.ui.item1_goods

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ld.library.dialog.FilterDialog
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.okSuccess
import com.ld.library.view.FilterBean
import com.ld.library.view.FilterItem
import com.ld.library.view.loadFilter
import com.ld.technology.station.R
import com.ld.technology.station.adapter.GoodsAdapter
import com.ld.technology.station.bean.AreaBean
import com.ld.technology.station.bean.GoodsBean
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.ld.technology.station.ui.pub.selectAreas
import com.lorsator.json_ext.*
import com.lorsator.mvp.BaseFragment
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import kotlinx.android.synthetic.main.fragment_goods_0.*
import org.json.JSONArray
import org.json.JSONObject

@Router("goods0")
class GoodsFragment0: BaseFragment() {

    /**
     * Read once from the fragment arguments, or empty when missing, and passed to both loadFilter
     * and goodsList.
     */
    private val sId:String by lazy {
        arguments?.getString("sId")?: ""
    }

    private var lSysBtn = ""
    /**
     * Stays empty until setHttpData runs, and is sent with every goods request.
     */
    private var lSysTableBtn = ""

    /**
     * Shared query parameters: the area selectors, filterPopView, filterDialog and the location
     * code all write into this object, and each goodsList request reads it.
     */
    private val listWhere = Json()
    private var list1 = ArrayList<AreaBean>()
    private var list2 = ArrayList<AreaBean>()
    /**
     * Newest location fix that has not been applied yet; it is null until the first fix arrives.
     */
    private var pendingPosition: String? = null

    override fun getLayout(): Int {
        return R.layout.fragment_goods_0
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        // Seeds the position from the last known location so that the first page already carries
        // coordinates.
        listWhere.put("positioning_custom", "${LocationUtil.now.longitude},${LocationUtil.now.latitude}")
    }

    override fun onInit() {
        // The list load runs inside this callback, so lSysTableBtn and the filters are set before
        // the first request.
        loadFilter(sId) {
            setHttpData(it)
            loadData()
        }
    }

    /**
     * Starting at 0 makes the first onResume always pass the ten-second check.
     */
    private var lastLoadTime = 0L
    override fun onResume() {
        super.onResume()
        loadTransOrderInfo()
    }

    override fun initView() {
        filterPopView.init(viewSelect3, listWhere)
        filterPopView.setOnSelect {
            loadData()
        }
        //筛选
        viewSelect1.setOnClickListener {
            filterPopView.hide()
            // The callback replaces list1 with the new selection; ids are joined with commas, so
            // areas with ids 3 and 7 give "3,7", and an empty selection sends "".
            activity?.selectAreas("选择始发地", list1) {
                list1 = it
                if (list1.isNotEmpty()){
                    viewSelect1.setAlpha(1f)
                    textSelect1.text = list1.joinToString(",") { it.name }
                    listWhere.put("startArea_custom", list1.joinToString(",") {  it.id })
                }else{
                    viewSelect1.setAlpha(0.5f)
                    textSelect1.text = "始发地"
                    listWhere.put("startArea_custom", "")
                }
                loadData()
            }
        }
        viewSelect2.setOnClickListener {
            filterPopView.hide()
            activity?.selectAreas("选择目的地", list2) {
                list2 = it
                if (list2.isNotEmpty()){
                    viewSelect2.setAlpha(1f)
                    textSelect2.text = list2.joinToString(",") { it.name }
                    listWhere.put("endArea_custom", list2.joinToString(",") {  it.id })
                }else{
                    viewSelect2.setAlpha(0.5f)
                    textSelect2.text = "目的地"
                    listWhere.put("endArea_custom", "")
                }
                loadData()
            }
        }
        // The dialog is given the same listWhere and, on change, dims the filter button to 0.5
        // alpha when it reports no values.
        filterDialog = FilterDialog(context as Activity, listWhere) {
            viewFilter.setAlpha(if (filterDialog?.isEmpty() == true) 0.5f else 1f)
            loadData()
        }
        viewFilter.setOnClickListener {
            filterPopView.hide()
            filterDialog?.show()
        }

        //适配器
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
        //请求数据
        refreshLayout.setOnLoaData { isRefresh ->
            if (isRefresh) {
                // Only a refresh asks for a new location, and the fix is applied at the next refresh.
                // Paging keeps the stored position so that pages stay consistent.
                pendingPosition?.let { listWhere.put("positioning_custom", it) }
                LocationUtil.location(activity) {
                    pendingPosition = "${it.longitude},${it.latitude}"
                }
            }
            apiOrder.goodsList(refreshLayout.page, sId, listWhere,lSysTableBtn, 1)
                .okRefreshSuccess(base, refreshLayout, isRefresh) {
                    // Rows are parsed as GoodsBean; isRefresh tells the layout whether to replace
                    // or append them.
                    refreshLayout.setData(it.array.toList(GoodsBean::class.java), isRefresh)
                }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    private var filterDialog: FilterDialog?=null

    private val adapter = GoodsAdapter()

    private fun loadTransOrderInfo(){
        // Throttled to 10000 ms: a resume 4 s after the last check sends nothing. The timestamp is
        // set when the request is sent, not when it answers, so a failed request also waits out
        // the interval.
        if ((System.currentTimeMillis() - lastLoadTime) > 10000) {
            apiOrder.transOrderIng().okSuccess(base,false){
                val hasTran = it.gotBoolean("hasTran")
                // When hasTran is false the notice is hidden and its text and listener are left as
                // they were.
                orderFloatView.setVisibility(if (hasTran) View.VISIBLE else View.GONE)
                if (hasTran) {
                    val info = it.gotJson("mUserHasOrderHighTranInfo")
                    val id = info.gotString("id")
                    val tranSatsus = info.gotInt("tranSatsus")
                    val tranSatsusTxt = info.gotString("tranSatsusTxt")
                    val signSatsus = info.gotInt("signSatsus")
                    // A signSatsus of 0 means the text asks for signing; any other value appends
                    // the status text from the server.
                    if (signSatsus == 0) {
                        orderFloatView.setText("您有一个运单待签约")
                    } else {
                        orderFloatView.setText("您有一个运单" + tranSatsusTxt)
                    }
                    // The listener captures the id from this response and is replaced on the next
                    // check.
                    orderFloatView.setOnLookListener {
                        openIntent(TransOrderInfoActivity::class)
                            .putExtra("id", id)
                            .start()
                    }
                }

            }
            lastLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * Uses entry i of the config array, the first one by default.
     */
    private fun setHttpData(js:JSONArray,i:Int=0){
        val info = js.gotJson(i)
        lSysBtn = info.gotString("lSysBtn")
        lSysTableBtn = info.gotString("lSysTableBtn")
        setData(info.gotArray("lSysSearch"))
    }

    /**
     * With no filter entries both filter buttons are hidden. Otherwise the first entry goes to
     * filterPopView and the rest go to the dialog. Three entries give one to the pop view and two
     * to the dialog. A single entry hides the dialog button.
     */
    private fun setData(js:JSONArray?){
        if (js == null || js.isEmpty()){
            viewSelect3.setVisibility(View.INVISIBLE)
            viewFilter.setVisibility(View.INVISIBLE)
        }else{
            val list = ArrayList<FilterItem>()
            if (js != null) {
                for (i in 0 until js.length()) {
                    val it = js.get(i) as JSONObject
                    list.add(FilterItem().apply {
                        this.title = it.gotString("text")
                        // Numeric type codes 1 to 6 become the filter kind names, and any other
                        // code gives an empty type.
                        this.type = when (it.gotInt("type")) {
                            1 -> "input"
                            2 -> "select"
                            3 -> "check"
                            4 -> "date"
                            5 -> "dateRange"
                            6 -> "range"
                            else -> ""
                        }
                        this.paramKey = it.gotString("code")
                        this.hint = it.gotString("placeholder")
                        this.dateType = it.gotString("dateType")
                        // Each lData object becomes a FilterBean of its value and text.
                        this.list = it.gotArray("lData").toList(JSONObject::class.java).map {
                            FilterBean(it.gotString("value"),it.gotString("text"))
                        } as MutableList<FilterBean>
                    })
                }
            }
            viewSelect3.setVisibility(View.VISIBLE)
            filterPopView.setData(list.removeAt(0))
            if (list.isEmpty()){
                viewFilter.setVisibility(View.INVISIBLE)
            }else{
                viewFilter.setVisibility(View.VISIBLE)
                filterDialog?.setData(list)
            }
        }
    }

}
