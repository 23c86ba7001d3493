/*
 * Hosts two pager pages, the user's own cards and other people's cards, and changes the title
 * bar's right side as pages are selected. Only page 1 shows the text 历史证件, with the right image
 * hidden and rightEnable turned on; any other page clears the text and turns rightEnable off. The
 * title's right listener opens CardOtherHistoryActivity.
 */
package com.ld.item_card.ui.card

import android.os.Bundle
import android.view.View
import com.ld.item_card.R
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.addOnPageSelectedListener
import com.lorsator.router.Router
import kotlinx.android.synthetic.main.activity_card.*

// 从业资格证（我+他人）
@Router("license")
class CardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        // initView must run after setContentView, because it reaches viewPager and titleView
        // through synthetic view lookups on this layout.
        initView()
    }

    override fun initView() {
        viewPager.setFragItems(
            KtFragItem(CardMineFragment::class),
            KtFragItem(CardOtherFragment::class)
        )
        // 滑动页面添加查询历史按钮
        viewPager.addOnPageSelectedListener {
            // Index 1 is CardOtherFragment, the second item passed to setFragItems; index 0 is
            // CardMineFragment.
            if (it == 1) {
                val text: CharSequence = "历史证件"
                titleView.textRightView.text = text
                // 有文字时显示文字并隐藏图片，否则隐藏文字
                if (text.isNotEmpty()) {
                    titleView.textRightView.visibility = View.VISIBLE
                    titleView.imageRightView.visibility = View.GONE
                } else {
                    titleView.textRightView.visibility = View.GONE
                }
                titleView.rightEnable = true
            } else {
                val text: CharSequence = ""
                titleView.textRightView.text = text
                if (text.isNotEmpty()) {
                    titleView.textRightView.visibility = View.VISIBLE
                    titleView.imageRightView.visibility = View.GONE
                } else {
                    titleView.textRightView.visibility = View.GONE
                }
                titleView.rightEnable = false
            }
        }
        // 历史证件
        titleView.setRightListener {
            openIntent(CardOtherHistoryActivity::class).start()
        }
    }

}
