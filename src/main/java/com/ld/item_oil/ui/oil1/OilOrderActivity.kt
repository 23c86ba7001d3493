/*
 * Shows a paged, filterable list of oil-station transaction records. On init it first fills the
 * list from records cached in shared preferences. It then requests pages from
 * apiOilStation.recordList using the filter view's current table, conditions and id. Each refresh
 * overwrites that cache. A filter change triggers a reload, and tapping a row opens
 * OilOrderInfoActivity with the record's id.
 */
package com.ld.item_oil.ui.oil1

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_oil.R
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import kotlinx.android.synthetic.main.activity_oil_filter.*
import kotlinx.android.synthetic.main.item_oil_order.view.*

/** 交易记录 */
@Router("oilOrder")
class OilOrderActivity : BaseActivity(){

    // Raw JSON array of the most recently refreshed page, persisted through spJsonArray so the
    // list shows content before the network answers.
    private var cacheData by spJsonArray()

    private val adapter = object : QuickAdapter<Bean>(R.layout.item_oil_order){
        override fun View.convert(holder: BaseViewHolder, bean: Bean) { val itemView = this
            itemView.textTitle.text = bean.title
            itemView.textOilType.text = "油品：${bean.oilType}"
            itemView.textTime.text = "交易时间：${bean.time}"
            itemView.textBalance.text = bean.balance

            // tradeType 1 shows the amount in the main color with a plus sign; any other value,
            // including the default 0, shows it in red with a minus sign.
            if(bean.tradeType == 1) {
                itemView.textMoney.setTextColor(KtColor.main)
                itemView.textMoney.text = "+${bean.money}"
            }else{
                itemView.textMoney.setTextColor(KtColor.red)
                itemView.textMoney.text = "-${bean.money}"
            }

            itemView.viewItem.setDelayClickListener {
                openIntent(OilOrderInfoActivity::class)
                    .putExtra("id",bean.id).start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_filter)
        titleView.textTitleView.text = "交易记录"
        initView()
    }

    override fun onInit() {
        // The filter starts from an empty JsonArray, and every selection change goes through
        // loadData.
        filterView.setHttpData(com.lorsator.json_ext.JsonArray())
        filterView.setOnSelect { loadData() }

        initData()
        loadData()
    }


    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnLoaData { isRefresh ->
            apiOilStation.recordList(refreshLayout.page,filterView.lSysTableBtn,filterView.listWhere,filterView.sysId).okRefreshSuccess(base,refreshLayout,isRefresh){ json ->
                if(isRefresh){
                    cacheData = json.array
                }
                refreshLayout.setData(json.array.toList(Bean::class.java),isRefresh)
            }
        }
    }

    override fun initData() {
        adapter.setNewData(cacheData.toList<OilOrderActivity.Bean>(Bean::class.java))
    }

    override fun loadData() {
        // Nothing loads until the filter view is initialized, so no request is sent before the
        // filter state is ready.
        if(filterView.isInit){
            refreshLayout.loadData()
        }
    }


    class Bean{
        var id =""
        var title =""
        var oilType =""
        var time =""
        var num =""
        var money =""
        var balance =""
        var remark =""
        var tradeType =0 // 1,充值，2，支出
    }
}
