/*
 * Shows a paged list of Card3InfoBean items from getCard3InfoOtherList, with an add button that
 * opens Card3AddActivity. The response of a refresh is cached as a JSON array through spJsonArray,
 * so initData can fill the list before any network reply. loadData runs on every onResume, so
 * coming back from the add screen reloads the list.
 */
package com.ld.item_card.ui.card3

import android.os.Bundle
import com.ld.item_card.R
import com.ld.item_card.adapter.Card3InfoAdapter
import com.ld.item_card.bean.Card3InfoBean
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toList
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.fragment_card_other.*
import org.json.JSONArray

@Router("card3Other")
class Card3OtherFragment : BaseFragment() {
    private val adapter = Card3InfoAdapter(this)
    private var cacheListData: JSONArray by spJsonArray()

    override fun getLayout() = R.layout.fragment_card_other

    override fun onCreated(savedInstanceState: Bundle?) {
        initView()
        initEvent()
        initData()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun initView() {
        recyclerView.adapter = adapter
        refreshLayout.setAdapter(adapter)
    }

    override fun initEvent() {
        refreshLayout.setOnLoaData { isRefresh ->
            apiUpload.getCard3InfoOtherList(refreshLayout.page)
                .okRefreshSuccess(base, refreshLayout) {
                    // Only refresh responses replace the cache; later pages are appended by
                    // setData with isRefresh false and are never stored, so the cache holds just
                    // the refreshed page.
                    if (isRefresh) {
                        cacheListData = it.array
                    }
                    refreshLayout.setData(it.array.toList<Card3InfoBean>(), isRefresh)
                }
        }
        buttonAdd.setDelayClickListener {
            openIntent(Card3AddActivity::class).start()
        }
    }

    override fun initData() {
        refreshLayout.setData(cacheListData.toList<Card3InfoBean>())
    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }
}
