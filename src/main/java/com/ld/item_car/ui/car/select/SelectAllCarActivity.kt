/*
 * Lets the user pick one vehicle from a searchable, paged list and hands it back to the caller.
 * The refresh layout drives loading. Its load callback queries allVehicleList with the trimmed
 * search text and the layout's current page. The results go through the layout's setData, and the
 * layout holds the same adapter that the recycler view displays. Tapping a row returns the chosen
 * CarBean under "bean" with RESULT_OK and closes the screen.
 */
package com.ld.item_car.ui.car.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ld.item_car.R
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiCar

@Router("selectAllCar")
class SelectAllCarActivity : BaseActivity() {

    private val adapter: QuickAdapter<CarBean> = createAdapter<CarBean>(R.layout.item_select_car) { holder, bean ->
        findViewById<CarItemHeadView>(R.id.headView).setData(bean)

        // A tap on a row ends the picker, so each launch returns at most one car.
        findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_all_car)

        initView()

        initEvent()

        loadData()

    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<KtRefreshLayout>(R.id.refreshLayout).apply {
            this.adapter = this@SelectAllCarActivity.adapter
        }

        // The empty layout is attached once here and reused for any query that yields no rows.
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))

        // isRefresh says whether this load starts over or fetches another page, and the same flag
        // goes to okRefreshSuccess and setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { isRefresh ->
            hideSoft()

            apiCar.allVehicleList(
                findViewById<KtEditText>(R.id.editSearch).let { if (it is TextView) it.text.trim().toString() else "" },
                findViewById<KtRefreshLayout>(R.id.refreshLayout).page
            ).okRefreshSuccess(base, findViewById<KtRefreshLayout>(R.id.refreshLayout), isRefresh) {
                findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(it.array.toList(CarBean::class.java), isRefresh)
            }
        }
    }

    override fun initEvent() {
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            // Clearing the box reloads at once, while typed text only takes effect on a search
            // action or button tap.
            if (it.isEmpty()) {
                loadData()
            }
        }
        // The keyboard search action is routed through the button, so both paths share one
        // handler.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            loadData()
        }
    }

    /**
     * Every reload in this activity goes through the refresh layout instead of calling the API
     * directly.
     */
    override fun loadData() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData()
    }

}
