/*
 * Lets the user pick a line from a searchable, refreshable list and returns the chosen Bean
 * through the activity result. selectLine opens this screen and, on an OK result, casts the bean
 * extra back to Bean for its callback; LineSearchAdapter sets that extra when a row is tapped.
 * Clearing the search text and the editor search action both reload the list as a refresh. A touch
 * that lands outside the search area hides the keyboard.
 */
package com.ld.technology.station.ui.item1_goods.publisher

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.ld.technology.station.R
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_select_line.*
import java.io.Serializable
import android.content.Context
import com.lorsator.mvp.ext_app.openIntent

@Router("selectLine")
class SelectLineActivity : BaseActivity() {
    private val adapter = LineSearchAdapter(this, R.layout.item_line_search)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_line)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
        // Each load, whether a refresh or not, fills ten default Beans at once.
        refreshLayout.setOnLoaData { isRefresh ->
            val list = arrayListOf<Bean>()
            for (i in 0 until 10) {
                list.add(Bean::class.java.newInstance())
            }
            refreshLayout.setData(list, isRefresh)
        }
    }

    override fun initEvent() {
        editSearch.setOnClearFocusListener { focus ->
            // The mask shows only while the search box is unfocused and empty
            viewMask.visibility = if (focus || editSearch.text.trim().isNotEmpty()) View.GONE else View.VISIBLE
        }
        editSearch.addTextAfterListener {
            // Clearing the text reloads the full list without needing the search action.
            if (it.isEmpty()) loadData()
        }
        editSearch.setOnEditorSearchListener {
            loadData()
        }
    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Only the down event is checked, so one gesture hides the keyboard at most once.
            if (!viewSearch.inRangeOfView(ev)) hideSoft()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Serializable so it can travel in the result Intent as an extra.
     */
    class Bean : Serializable {
        var isExpand = false
    }
}

/**
 * 选择路线
 */
fun Context.selectLine(onResult: (SelectLineActivity.Bean) -> Unit) {
    openIntent(SelectLineActivity::class).onResultOk {
        onResult(it.getSerializable("bean") as SelectLineActivity.Bean)
    }.start()
}
