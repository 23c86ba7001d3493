/*
 * Lists other people's cards in pages through one CardInfoAdapter shared by the recycler view and
 * refreshLayout. The saved JSON array is shown at creation, and every onResume calls
 * loadData(true), so coming back from CardAddActivity reloads the list.
 */
package com.ld.item_card.ui.card

import android.os.Bundle
import com.ld.item_card.R
import com.ld.item_card.adapter.CardInfoAdapter
import com.ld.item_card.bean.CardInfoBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.fragment_card_other.*
import org.json.JSONArray

// 从业资格证（其他）
@Router("cardOther")
class CardOtherFragment : BaseFragment() {
    private var cacheListData: JSONArray by spJsonArray()
    private val adapter = CardInfoAdapter(this)

    override fun getLayout(): Int = R.layout.fragment_card_other

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        initData()
    }

    // 加载数据
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        recyclerView.setAdapter(adapter)
        refreshLayout.setAdapter(adapter)
    }

    override fun initEvent() {
        // The page requested is read from refreshLayout.page at the moment each load runs.
        refreshLayout.setOnLoaData { type ->
            apiUpload.getCardInfoOtherList(refreshLayout.page)
                .okRefreshSuccess(base, refreshLayout) {
                    // Only a load with type true replaces the saved array; loads with type false
                    // leave the cache unchanged but are still passed to setData with that flag.
                    if (type) cacheListData = it.array
                    refreshLayout.setData(it.array.toList(CardInfoBean::class.java), type)
                }
        }
        buttonAdd.setDelayClickListener {
            openIntent(CardAddActivity::class).start()
        }
    }

    override fun initData() {
        // Draws the saved array with no type flag, before any network reply arrives to replace it.
        refreshLayout.setData(cacheListData.toList(CardInfoBean::class.java))
    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }
}
