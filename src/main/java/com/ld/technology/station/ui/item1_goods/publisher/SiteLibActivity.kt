/*
 * Shows two lists of SiteBean entries, each with its own search field, refresh layout and adapter,
 * and returns the entry the user taps to the caller. Each list is filled by its layout's
 * setOnLoaData callback, which builds ten new beans with a fixed id on every load. Clearing a
 * search field or pressing its search key reloads that list from the top. A tap outside both
 * search areas hides the keyboard. selectSite opens this screen and hands the chosen bean to a
 * callback.
 */
package com.ld.technology.station.ui.item1_goods.publisher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.ld.technology.station.bean.SiteBean
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.KtSwitch
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_java.loadFieldsBy
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.inRangeOfView
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.router.Router

@Router("siteLib")
class SiteLibActivity : BaseActivity() {

    private val adapter1 = object : QuickAdapter<SiteBean>(R.layout.item_site_lib_1) {
        override fun View.convert(holder: BaseViewHolder, bean: SiteBean) { val view = this
            view.findViewById<KtLinearLayout>(R.id.buttonEdit).setDelayClickListener {
                // The edited bean comes back under "bean". Its fields are copied into the existing
                // instance rather than replacing it, so the adapter keeps the same object. Only
                // this row is redrawn, found by its current layoutPosition.
                openIntent(view, SiteAddActivity::class)
                    .putExtra("bean", bean)
                    .onResultOk {
                        val b = it.getSerializable("bean") as SiteBean
                        bean.loadFieldsBy(b)
                        notifyItemChanged(holder.layoutPosition)
                    }
                    .start()
            }
            view.findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
                // The result key "bean" is the one selectSite reads. Both adapters return the
                // tapped bean this way.
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                view.finish()
            }
        }
    }

    private val adapter2 = object : QuickAdapter<SiteBean>(R.layout.item_site_lib_2) {
        override fun View.convert(holder: BaseViewHolder, bean: SiteBean) { val view = this
            // The saved state is applied before the new listener is attached. That way, rebinding
            // a recycled row does not run the setOnChecked below.
            view.findViewById<KtSwitch>(R.id.switchView).setCheckedNoListener(bean.isAddPrivate)
            view.findViewById<KtSwitch>(R.id.switchView).setOnChecked {
                // The toggle is written straight into the bean, so the flag travels with it when
                // the row is later returned as the result.
                bean.isAddPrivate = it
            }
            view.findViewById<KtLinearLayout>(R.id.viewItem).setDelayClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                view.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_lib)

        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
        findViewById<KtRecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setAdapter(adapter1)
        findViewById<KtRecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setAdapter(adapter2)

        findViewById<KtRefreshLayout>(R.id.refreshLayout1).setOnLoaData { isRefresh ->
            hideSoft()
            // isRefresh is also passed on to setData. On a refresh the list jumps back to its
            // first item.
            if (isRefresh) {
                findViewById<KtRecyclerView>(R.id.recyclerView1).scrollToPosition(0)
            }
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).setData(ArrayList<SiteBean>().apply {
                repeat(10) {
                    // newInstance calls SiteBean's no-argument constructor by reflection. All ten
                    // entries get id "112233", so every row carries the same id.
                    add(SiteBean::class.java.newInstance().apply {
                        id = "112233"
                    })
                }
            }, isRefresh)
        }

        findViewById<KtRefreshLayout>(R.id.refreshLayout2).setOnLoaData { isRefresh ->
            hideSoft()
            if (isRefresh) {
                findViewById<KtRecyclerView>(R.id.recyclerView2).scrollToPosition(0)
            }
            findViewById<KtRefreshLayout>(R.id.refreshLayout2).setData(ArrayList<SiteBean>().apply {
                repeat(10) {
                    add(SiteBean::class.java.newInstance().apply {
                        id = "112233"
                    })
                }
            }, isRefresh)
        }
    }

    override fun initEvent() {
        // The mask shows only when the search field has lost focus and is empty
        findViewById<KtEditText>(R.id.editSearch1).setOnClearFocusListener {
            findViewById<LinearLayout>(R.id.viewMask1).visibility =
                if (!it && findViewById<KtEditText>(R.id.editSearch1).text.trim().toString().isEmpty()) View.VISIBLE else View.GONE
        }
        // Only an emptied field reloads here. Other text waits for the search key below.
        findViewById<KtEditText>(R.id.editSearch1).addTextAfterListener {
            if (it.isEmpty()) findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        }
        findViewById<KtEditText>(R.id.editSearch1).setOnEditorSearchListener {
            findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        }

        findViewById<KtEditText>(R.id.editSearch2).setOnClearFocusListener {
            findViewById<LinearLayout>(R.id.viewMask2).visibility =
                if (!it && findViewById<KtEditText>(R.id.editSearch2).text.trim().toString().isEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<KtEditText>(R.id.editSearch2).addTextAfterListener {
            if (it.isEmpty()) findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
        }
        findViewById<KtEditText>(R.id.editSearch2).setOnEditorSearchListener {
            findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
        }
    }

    override fun loadData() {
        // Both lists start with a refresh load, which runs the setOnLoaData callbacks set up in
        // initView.
        findViewById<KtRefreshLayout>(R.id.refreshLayout1).loadData(true)
        findViewById<KtRefreshLayout>(R.id.refreshLayout2).loadData(true)
    }

    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so this runs once per gesture. Touches inside either search
        // area keep the keyboard open.
        if (e != null && e.action == MotionEvent.ACTION_DOWN
            && !findViewById<LinearLayout>(R.id.viewSearch1).inRangeOfView(e)
            && !findViewById<LinearLayout>(R.id.viewSearch2).inRangeOfView(e)
        ) hideSoft()
        // The event always continues to the normal dispatch, so hiding the keyboard never swallows
        // the touch.
        return super.dispatchTouchEvent(e)
    }
}

fun Context.selectSite(onResult: (SiteBean) -> Unit) {
    // The cast expects a SiteBean under "bean", which both adapters' row taps supply with
    // RESULT_OK.
    openIntent(this, SiteLibActivity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as SiteBean)
        }
        .start()
}
