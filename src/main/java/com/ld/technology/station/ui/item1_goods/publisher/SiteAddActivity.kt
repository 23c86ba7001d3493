/*
 * Screen for adding or editing a site, titled by the SiteBean passed in the "bean" extra. Below
 * the heading, a refreshable list shows SiteBean rows, and tapping a row returns that row's bean
 * as the result with RESULT_OK and closes the screen. onCreate runs initView, initEvent and then
 * loadData, whose load call fires the refresh callback that initView registered, so that order
 * must hold. Each load fills the list with ten default-built SiteBean objects.
 */
package com.ld.technology.station.ui.item1_goods.publisher

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.ld.technology.station.bean.SiteBean
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.inflate
import com.lorsator.mvp.ext_app.intentSerializableSafeExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router

/**
 * 新增或编辑站点
 */
@Router("siteAdd")
class SiteAddActivity : BaseActivity() {

    /**
     * Read lazily from the "bean" intent extra on first use; initView reads its id and typeID.
     */
    private val bean by intentSerializableSafeExtra<SiteBean>("bean")

    /**
     * Rows hide the divider and button bar, so each one works only as a selectable entry.
     */
    private val adapter = object : QuickAdapter<SiteBean>(R.layout.item_site_lib_1) {
        override fun View.convert(holder: BaseViewHolder, bean: SiteBean) {
            findViewById<View>(R.id.viewLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewButtons).visibility = View.GONE
            findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
                // Here bean is the tapped row's item, which shadows the activity's own property,
                // and it is sent back under the same "bean" key.
                setResult(RESULT_OK,Intent().putExtra("bean",bean))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_add)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        // An empty id means a new site, so the title starts with "添加"; any other id gives "编辑".
        val text = if (bean.id.isEmpty()) "添加" else "编辑"
        // typeID 1, 2 and 3 choose the start, stop and end wording and icons; any other value uses
        // generic site text and hides the icon.
        when (bean.typeID) {
            1 -> {
                findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("${text}始发地")
                findViewById<ImageView>(R.id.imageTitle).setImageResource(R.mipmap.icon_goods_trans_icon_start)
                findViewById<TextView>(R.id.textTitle).setText("始发地信息")
            }
            2 -> {
                findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("${text}经停点")
                findViewById<ImageView>(R.id.imageTitle).setImageResource(R.mipmap.icon_goods_trans_icon_ing)
                findViewById<TextView>(R.id.textTitle).setText("经停点信息")
            }
            3 -> {
                findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("${text}终点地")
                findViewById<ImageView>(R.id.imageTitle).setImageResource(R.mipmap.icon_goods_trans_icon_end)
                findViewById<TextView>(R.id.textTitle).setText("终点地信息")
            }
            else -> {
                findViewById<KtTitleView>(R.id.titleView).textTitleView.setText("${text}站点")
                findViewById<ImageView>(R.id.imageTitle).visibility = View.GONE
                findViewById<TextView>(R.id.textTitle).setText("站点信息")
            }
        }

        //列表
        findViewById<KtRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        adapter.setEmptyView(inflate(R.layout.layout_list_empty))
        // isLoad comes from the loadData(true) call and is passed unchanged to setData.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).setOnLoaData { isLoad ->
            hideSoft()
            val list = ArrayList<SiteBean>()
            for (index in 0 until 10) {
                // Class.newInstance uses the no-argument constructor, so SiteBean must have an
                // accessible one or this throws.
                list.add(SiteBean::class.java.newInstance())
            }
            findViewById<KtRefreshLayout>(R.id.refreshLayout).setData(list, isLoad)
        }
    }

    override fun initEvent() {
        //站点库
        findViewById<KtTextView>(R.id.buttonSiteLib).setDelayClickListener {
            selectSite {
            }
        }

        //确认
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {

        }
    }

    override fun loadData() {
        // Starts the first load, which needs the callback that initView set up earlier.
        findViewById<KtRefreshLayout>(R.id.refreshLayout).loadData(true)

    }
}
