/*
 * Shows the user's own card menu from a JSON object kept through the spJson delegate, then
 * refreshes it from getCardInfoMine. The cached copy is drawn first, the loader is registered
 * next, and only then is a load started; a successful response replaces the cache and redraws from
 * it.
 */
package com.ld.item_card.ui.card

import android.os.Bundle
import com.ld.item_card.R
import com.ld.item_card.view.CardMenuInfo
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.create
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.fragment_card_mine.*
import org.json.JSONObject

// 从业资格证（我）
@Router("cardMine")
class CardMineFragment : BaseFragment() {
    private var cacheData: JSONObject by spJson()

    override fun getLayout(): Int = R.layout.fragment_card_mine

    override fun onCreated(savedInstanceState: Bundle?) {
        initData()
        initEvent()
        loadData()
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun initData() {
        cardMenuView.setData(cacheData.toBean(create(CardMenuInfo::class.java) as CardMenuInfo))
    }

    override fun initEvent() {
        refreshLayout.setOnLoaData {
            apiUpload.getCardInfoMine()
                .okRefreshSuccess(base, refreshLayout) {
                    // The response is stored before initData is called because initData reads only
                    // cacheData, not the response itself.
                    cacheData = it.data
                    initData()
                }
        }
    }
}
