/*
 * Lists the messages of one system group, identified by the id and title extras. initView connects
 * the adapter and registers the paged loader, and loadData starts the first load through the
 * refresh layout.
 */
package com.ld.item_im.ui.message

import android.os.Bundle
import com.ld.item_im.adapter.SystemMessageAdapter
import com.ld.item_im.bean.SystemMessageBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.util.updatePage
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiIm
import com.ld.item_im.R
import kotlinx.android.synthetic.main.activity_list.*

/**
 * 系统消息列表（一个分组）
 */
@Router("systemMessage")
class SystemMessageActivity : BaseActivity() {
    private val id by intentStringExtra("id")
    private val title by intentStringExtra("title")
    // 已读后刷新消息页的未读数
    private val adapter by lazy { SystemMessageAdapter(base) { updatePage(MessageFragment::class) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // An empty title extra falls back to the generic system-message heading.
        titleView.textTitleView.text = title.ifEmpty { "系统消息" }
        initView()
        loadData()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.adapter = adapter
        refreshLayout.setOnLoaData { isRefresh ->
            apiIm.systemMessageList(refreshLayout.page, id).okRefreshSuccess(base, refreshLayout, isRefresh) {
                refreshLayout.setData(it.array.toList<SystemMessageBean>(), isRefresh)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }
}
