/*
 * Builds a tab bar and a view pager. The tab view gets a selection styler, an item template, a
 * text binder and four string labels. The pager gets four fragment items that alternate
 * DemoListFragment and DemoFragment, each with a "name" argument.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.view.Gravity
import com.ld.technology.station.R
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtViewPager
import com.lorsator.ktui.custom.KtTabView
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtFragItem
import com.lorsator.mvp.BaseActivity

class DemoTabActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demo_activity_tab)
        initViewPager()
    }

    private fun initViewPager(){
        findViewById<KtTabView>(R.id.tabView)
            .setOnItemSelect { view, select, pos, bean ->
                (view as KtTextView).apply {
                    // A selected tab turns main-coloured and bold. Deselecting reverts it to
                    // grayLight and non-bold, so only the current tab stands out.
                    setTextColor(if (select) KtColor.main else KtColor.grayLight)
                    setBold(select)
                }
            }
        findViewById<KtTabView>(R.id.tabView)
            .itemUI = ui_Text {
                gravity = Gravity.CENTER
                textSize = 14
                weight = 1.0
            }
        findViewById<KtTabView>(R.id.tabView)
            .setItemConvert { view, pos, bean ->
                (view as KtTextView).setText(bean as String)
            }
        // Four labels, matching the four fragment items below in count.
        findViewById<KtTabView>(R.id.tabView)
            .datas = listOf("全部", "未发货", "已发货", "已完成")

        // Each KtFragItem names a fragment class plus a "name" argument passed through addArg. The
        // two list fragments and the two plain fragments alternate.
        findViewById<KtViewPager>(R.id.viewPager)
            .setFragItems(listOf(
                KtFragItem(DemoListFragment::class).addArg("name","时代光华海上风电"),
                KtFragItem(DemoFragment::class).addArg("name","神鼎飞丹砂"),
                KtFragItem(DemoListFragment::class).addArg("name","发发发发发"),
                KtFragItem(DemoFragment::class).addArg("name","发的发的方法")

            ))

    }


}
