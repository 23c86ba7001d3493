/*
 * Shows a searchable, paged list of history cards, with the search box matching name or phone
 * number. The refresh layout owns the paging: loadData asks it to load, and it then runs the
 * callback set in initView with its current page and the search text. The parsed CardInfoBean list
 * goes back into the layout.
 */
package com.ld.item_card.ui.card

import android.os.Bundle
import android.view.MotionEvent
import com.ld.item_card.R
import com.ld.item_card.adapter.CardInfoAdapter
import com.ld.item_card.bean.CardInfoBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.activity_card_search_refresh.*

@Router("cardOtherHistory")
class CardOtherHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_search_refresh)
        initView()
        initEvent()
        loadData()
    }

    private val adapter = CardInfoAdapter(this, true)

    override fun initView() {//初始化view和adapter
        titleView.textTitleView.text = "历史证件"
        searchView.hint = "姓名/手机号"
        recyclerView.adapter = adapter

        refreshLayout.setAdapter(adapter)
        // This runs on every load; isRefresh is passed back to setData so a first page replaces
        // the list and later pages are appended.
        refreshLayout.setOnLoaData { isRefresh ->
            apiUpload.getCardInfoOtherHistoryList(
                refreshLayout.page,
                searchView.string
            ).okRefreshSuccess(base, refreshLayout) {
                refreshLayout.setData(it.array.toList(CardInfoBean::class.java), isRefresh)
            }
        }
    }

    override fun initEvent() {//view的事件
        searchView.setOnSearchListener {
            // A search uses the same load path, so the query is read from searchView when the
            // request is made.
            loadData()
        }
    }

    override fun loadData() {//加载数据
        refreshLayout.loadData()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only an ACTION_DOWN outside the search box hides the keyboard; every event is still
        // passed to the normal dispatch.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (!searchView.inRangeOfView(ev)) {
                hideSoft()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
