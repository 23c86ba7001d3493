/*
 * A demo screen that shows placeholder rows in a pull-to-refresh list with a search box. onCreate
 * sets the layout, wires the views and events, then starts the first load. Each search submission
 * reloads through refreshLayout, whose load callback hides the keyboard and supplies ten empty
 * Bean objects, flagged as a fresh page or an appended one. A touch outside the search box also
 * dismisses the keyboard.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.view.MotionEvent
import com.ld.technology.station.R
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_search_refresh.*
import java.io.Serializable

@Router("")
class SearchDemoActivity : BaseActivity() {

    /**
     * One adapter instance is given to both recyclerView and refreshLayout, so data set on the
     * refresh layout appears in the visible list.
     */
    private val adapter = SearchDemoAdapter(R.layout.item_message)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_refresh)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        titleView.textTitleView.text = "累计运单"
        searchView.hint = "搜索关键词"
        recyclerView
            .setAdapter(adapter)
        refreshLayout
            .setAdapter(adapter)
        refreshLayout
            .setOnLoaData { isLoadMore ->
                hideSoft()
                // Every load yields exactly ten rows, whatever the search text.
                refreshLayout.setData((1..10).map { Bean() }, isLoadMore)
            }
    }

    override fun initEvent() {
        searchView.setOnSearchListener {
            loadData()
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hide the soft keyboard when touching outside the search view
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (!searchView.inRangeOfView(ev)) {
                hideSoft()
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    class Bean : Serializable
}
