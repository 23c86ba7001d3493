/*
 * Shows a searchable, paged list of cumulative transport orders, each with its route, income and
 * deductions. Each row of the response's array is turned into a Bean and drawn by the adapter. The
 * refresh layout drives loading: it holds the page number and calls back into the loader set in
 * initView, which reads the current search text on every request. Search, onResume and the loader
 * all go through loadData. A tap on a row opens the order's detail screen by id, and touching
 * outside the search box hides the keyboard.
 */
package com.ld.technology.station.ui.item6_mine.total

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.ld.technology.station.R
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.json_ext.gotDoubleString
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain

import org.json.JSONArray
import org.json.JSONObject

/** Whole numbers without a decimal part, other values as they are. */
private fun Double.format0If0NotFormat(): String {
    // toLong drops the fraction, so a zero difference means the value is whole: 12.0 gives "12",
    // 12.5 gives "12.5" and -3.0 gives "-3". For NaN the difference is not zero, so the result is
    // "NaN".
    val whole = toLong()
    return if (this - whole == 0.0) whole.toString() else toString()
}

@Router("totalTransOrder")
class TotalTransOrderActivity : BaseActivity() {

    /**
     * One instance per row of the response array. The Double fields start at 0.0 and the String
     * and JSONArray fields start empty.
     */
    class Bean{
        var cargoDamage = 0.00 // 货损
        var incomeAmout = 0.00
        var sumAmount = 0.00
        var tranFine = 0.00 // 罚款
        var id = ""
        var orderID = ""
        var orderNum = ""
        var siteName = JSONArray()
        var sysTranNum = ""
        var tranTime = ""
        var feeTypeIncomes = JSONArray()

        private fun init(data: JSONObject) {
            startName = siteName.gotString(0)
            endName = siteName.gotString(siteName.length()-1)
            val incomes = feeTypeIncomes
            for (i in 0 until incomes.length()) {
                val item = incomes.get(i) as JSONObject
                val cashAmout = item.gotDoubleString("cashAmout") // 现金
                val oilAmout = item.gotDoubleString("oilAmout") // 油卡
                when(item.gotInt("type")){
                    1 -> {
                        money11 = cashAmout
                        money12 = oilAmout
                    }
                    2 -> {
                        money21 = cashAmout
                        money22 = oilAmout
                    }
                    3 -> {
                        money31 = cashAmout
                        money32 = oilAmout
                    }
                    4 -> {
                        money41 = cashAmout
                        money42 = oilAmout
                        money43 = item.gotDoubleString("sumAmout")
                    }
                }
            }
        }

        var startName = ""
        var endName = ""
        var money11 = ""
        var money12 = ""
        var money21 = ""
        var money22 = ""
        var money31 = ""
        var money32 = ""
        var money41 = ""
        var money42 = ""
        var money43 = ""
    }

    /**
     * Binds one Bean to one row of item_trans_order_income. The money fields are strings and are
     * shown as they are. The four Double totals go through format0If0NotFormat so that whole
     * amounts show no decimal part.
     */
    private val adapter = object : QuickAdapter<Bean>(R.layout.item_trans_order_income) {
        override fun View.convert(holder: BaseViewHolder, bean: Bean) {
            findViewById<TextView>(R.id.startArea).setText(bean.startName)
            findViewById<TextView>(R.id.endArea).setText(bean.endName)
            findViewById<TextView>(R.id.textOrderNum).setText("运单编号：${bean.sysTranNum}")
            findViewById<TextView>(R.id.textOrderTime).setText("跑单时间：${bean.tranTime}")
            findViewById<TextView>(R.id.textMoney11).setText(bean.money11)
            findViewById<TextView>(R.id.textMoney12).setText(bean.money12)
            findViewById<TextView>(R.id.textMoney21).setText(bean.money21)
            findViewById<TextView>(R.id.textMoney22).setText(bean.money22)
            findViewById<TextView>(R.id.textMoney31).setText(bean.money31)
            findViewById<TextView>(R.id.textMoney32).setText(bean.money32)
            findViewById<TextView>(R.id.textMoney41).setText(bean.money41)
            findViewById<TextView>(R.id.textMoney42).setText(bean.money42)
            findViewById<TextView>(R.id.textMoney43).setText(bean.money43)
            findViewById<TextView>(R.id.textMoneyTotal).setText(bean.sumAmount.format0If0NotFormat())
            findViewById<TextView>(R.id.textLoss1).setText(bean.cargoDamage.format0If0NotFormat())
            findViewById<TextView>(R.id.textLoss2).setText(bean.tranFine.format0If0NotFormat())
            findViewById<TextView>(R.id.textTotalIncome).setText(bean.incomeAmout.format0If0NotFormat())
            // The click sends the row's own id under the key "id", and that value is what the
            // detail screen receives.
            findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
                openIntent(TransOrderInfoActivity::class).putExtra("id", bean.id).start()
            }
        }
    }

    /**
     * initView must run before initEvent and before onResume. It sets the adapter and the loader
     * that loadData and the search listener later trigger.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_refresh)
        initView()
        initEvent()
    }

    /**
     * Runs the loader every time the screen comes back to the front, so the list is reloaded after
     * returning from the detail screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("累计运单")
        findViewById<LdSearchView>(R.id.searchView).hint = "请输入运单号"
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        // The same adapter goes to the refresh layout, which later fills it through setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        // Each request uses the search text and the layout's page as they stand at that moment.
        // The same isRefresh flag goes to both okRefreshSuccess and setData, so both treat the
        // response as the same kind of load.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { isRefresh ->
            apiMain.totalTransOrder(
                findViewById<LdSearchView>(R.id.searchView).string,
                findViewById<KtRefreshLayout>(R.id.refreshLayout).getPage()
            ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout), isRefresh) {
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(
                    it.array.toList(Bean::class.java), isRefresh
                )
            }
        }
    }

    override fun initEvent() {
        // A search only triggers the loader. The new query text is picked up inside the loader at
        // request time.
        findViewById<LdSearchView>(R.id.searchView).setOnSearchListener {
            loadData()
        }
    }

    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

    /**
     * On a press outside the search view the keyboard is hidden. The event is always passed on to
     * super, so child views still get every touch. The safe call lets a null event through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (!findViewById<LdSearchView>(R.id.searchView).inRangeOfView(ev)) {
                hideSoft()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
