/*
 * Shows two paged bank card lists, filled by bankcardList with type 0 and type 1, each with its
 * own refresh layout and adapter. onCreate runs initView, initEvent and loadData in that order, so
 * adapters and loaders are set up before the first load of both lists. Bus messages "UPDATE_0" and
 * "UPDATE_1" reload only the matching list.
 */
package com.ld.item_bankcard.ui

import android.os.Bundle
import android.widget.Button
import com.ld.item_bankcard.R
import com.ld.item_bankcard.adapter.BankcardAdapter
import com.ld.library.bean.BankcardBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiBankcard

@Router("bankcard")
class BankcardActivity : BaseActivity() {
    /**
     * The two adapters differ only in the boolean flag; adapter1 backs the type-0 list and
     * adapter2 the type-1 list.
     */
    private val adapter1 = BankcardAdapter(base, true)
    private val adapter2 = BankcardAdapter(base, false)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankcard)
        initView()
        initEvent()
        loadData()
    }

    override fun onBus(msg: String) {
        // Each message reloads just its own list, and any other message is ignored.
        when (msg) {
            "UPDATE_0" ->  {
                findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
            }
            "UPDATE_1" ->  {
                findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
            }
        }
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setAdapter(adapter1)
        findViewById<KtRecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setAdapter(adapter2)
    }

    override fun initEvent() {
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData {
            // The page is read from the layout each time the loader runs, so requests follow the
            // layout's paging; the loader argument `it` goes to both okRefreshSuccess and setData.
            apiBankcard.bankcardList(0, findViewById<KtRefreshLayout>(R.id.refreshLayout1).page).okRefreshSuccess(
                base,
                findViewById<KtRefreshLayout>(R.id.refreshLayout1),
                it
            ) { bean ->
                val list: List<BankcardBean> = bean.array.toList()
                findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(list, it)
            }
        }
        // Each add button opens a different screen: this one opens BankcardAddMineActivity and
        // buttonAdd2 opens BankcardAddOtherActivity.
        findViewById<Button>(R.id.buttonAdd1).setDelayClickListener {
            openIntent(BankcardAddMineActivity::class).start()

        }
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setOnLoaData {
            apiBankcard.bankcardList(1, findViewById<KtRefreshLayout>(R.id.refreshLayout2).page).okRefreshSuccess(
                base,
                findViewById<KtRefreshLayout>(R.id.refreshLayout2),
                it
            ) { bean ->
                val list: List<BankcardBean> = bean.array.toList()
                findViewById<KtRefreshLayout>(R.id.refreshLayout2).setData(list, it)
            }
        }
        findViewById<Button>(R.id.buttonAdd2).setDelayClickListener {
            openIntent(BankcardAddOtherActivity::class).start()
        }
    }

    override fun loadData() {
        // Uses the same loadData(true) call as the bus handler, so the first load and later
        // reloads take the same path.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
    }

}
