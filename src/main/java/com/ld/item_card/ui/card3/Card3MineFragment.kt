/*
 * Shows the data returned by getCard3InfoMine in cardMenuView, drawing first from a JSON object
 * kept through spJson. Each successful refresh overwrites that cached object and redraws, so the
 * next open starts from the last fetched data.
 */
package com.ld.item_card.ui.card3

import android.os.Bundle
import com.ld.item_card.R
import com.ld.item_card.view.Card3MenuInfo
import com.ld.library.util.okRefreshSuccess
import com.lorsator.json_ext.toBean
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.util.sp.spJson
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiUpload
import kotlinx.android.synthetic.main.fragment_card3_mine.*
import org.json.JSONObject

@Router("card3Mine")
class Card3MineFragment : BaseFragment() {

    private var cacheData: JSONObject by spJson()

    override fun getLayout() = R.layout.fragment_card3_mine

    /**
     * initData draws the cached data before loadData asks refreshLayout for fresh data.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        initData()
        initEvent()
        loadData()
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    override fun initData() {
        cardMenuView.setData(cacheData.toBean<Card3MenuInfo>())
    }

    override fun initEvent() {
        refreshLayout.setOnRefresh {
            apiUpload.getCard3InfoMine()
                .okRefreshSuccess(base, refreshLayout) {
                    cacheData = it.data
                    initData()
                }
        }
    }

}
