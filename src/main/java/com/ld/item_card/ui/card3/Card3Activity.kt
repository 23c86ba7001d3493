/*
 * Hosts the screen routed as "license3", which sets a fixed title and fills a view pager with two
 * pages: Card3MineFragment first, then Card3OtherFragment.
 */
package com.ld.item_card.ui.card3

import android.os.Bundle
import com.ld.item_card.R
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseActivity
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_card.*

@Router("license3")
class Card3Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        // initView runs after setContentView because it reaches views from that layout.
        initView()
    }

    override fun initView() {
        titleView.textTitleView.text = "船长证件列表"
        viewPager.setFragItems(
            KtFragItem(Card3MineFragment::class),
            KtFragItem(Card3OtherFragment::class)
        )
    }

}
