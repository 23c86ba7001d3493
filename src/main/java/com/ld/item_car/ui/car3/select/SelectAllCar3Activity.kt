/*
 * Lets the user pick one vessel from a list and hands it back to the calling screen. The adapter
 * draws each CarBean row, and tapping a row puts that bean in the result under "bean" with
 * RESULT_OK and closes the screen. onCreate sets the layout and texts, then calls initView,
 * initEvent and loadData in that order, so the adapter is attached before the first load is asked
 * for. Every reload, whether from a search or a cleared field, goes through one call on the
 * refresh layout.
 */
package com.ld.item_car.ui.car3.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ld.item_car.R
import com.ld.item_car.view.CarItemHeadView
import com.ld.library.bean.CarBean
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router

@Router("selectAllCar3")
class SelectAllCar3Activity : BaseActivity() {

    /**
     * The lambda's receiver is used as the row view, and holder is not read.
     */
    private val adapter: QuickAdapter<CarBean> =
        createAdapter(R.layout.item_select_car) { holder, bean -> val view = this
            view.findViewById<CarItemHeadView>(R.id.headView).setData(bean)
            view.findViewById<KtRelativeLayout>(R.id.viewItem).setDelayClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_all_car)
        findViewById<KtTitleView>(R.id.titleView).textTitleView.text = "选择船舶"
        findViewById<KtEditText>(R.id.editSearch).hint = "船名"
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        // The same adapter instance goes to the refresh layout as well as to the recycler view.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
        // The callback given here only hides the soft keyboard.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData {
            hideSoft()
        }
    }

    override fun initEvent() {
        findViewById<KtEditText>(R.id.editSearch).addTextAfterListener {
            // Only clearing the field reloads at once; any other edit waits for the search button
            // or the keyboard's search action.
            if (it.isEmpty()) {
                loadData()
            }
        }
        // The keyboard's search action clicks the button, so both routes reach loadData through
        // the same listener.
        findViewById<KtEditText>(R.id.editSearch).setOnEditorSearchListener {
            findViewById<KtTextView>(R.id.buttonSearch).performClick()
        }
        findViewById<KtTextView>(R.id.buttonSearch).setOnClickListener {
            loadData()
        }
    }

    override fun loadData() {
        // All reloads in this screen end in this single call with true.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData(true)
    }
}
