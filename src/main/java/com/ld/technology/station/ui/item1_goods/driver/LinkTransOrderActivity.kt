/*
 * Shows a searchable, pull-to-refresh list of transport orders that can be linked to the order
 * whose id comes in the "id" intent extra. onCreate builds the layout with the ui_ DSL, then
 * initView connects the list view's adapter to the refresh layout. A search or any onResume calls
 * loadData. The refresh layout's onRefresh block sends the search text and order id to
 * apiOrder.linkTransOrderList and puts the parsed TransOrderBean list back into the refresh
 * layout.
 */
package com.ld.technology.station.ui.item1_goods.driver

import android.os.Bundle
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.ld.technology.station.bean.TransOrderBean
import com.ld.technology.station.ui.item4_trans_order.view.TransOrderListView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

@Router("linkTransOrder")
class LinkTransOrderActivity : BaseActivity() {

    /**
     * This is sent with the keyword on every list request, so the results depend on which order
     * opened this screen.
     */
    internal val orderID by intentStringExtra("id")

    /**
     * These views are found by the names given to ui_CustomView and ui_RefreshLayout, so the names
     * must match. They can only be used after setContentView has built the view tree.
     */
    private val searchView by lazy {
        findView("searchView") as LdSearchView
    }
    private val refreshLayout by lazy {
        findView("refreshLayout") as KtRefreshLayout
    }
    private val listView by lazy {
        findView("listView") as TransOrderListView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = run {
            ui_LinearLayout {
                width = -1
                ui_TitleView {
                    color = KtColor.white
                    bg = KtColor.main
                    statusFull = true
                    statusLight = true
                    titleText = "关联运单"
                }
                ui_CustomView("searchView") {
                    width = -1
                    marginH = 15
                    marginTop = 12
                    loadView {
                        LdSearchView(root).apply {
                            hint = "请输入司机、车牌或运单号"
                            // The keyword is not passed here. onRefresh reads searchView.string
                            // when the request is made.
                            setOnSearchListener {
                                loadData()
                            }
                        }
                    }
                }
                ui_RefreshLayout("refreshLayout") {
                    height = -1
                    onRefresh {
                        // Hides the keyboard before every request, so the list is visible when the
                        // results arrive.
                        hideSoft()
                        // Searches the linkable transport orders by keyword for this order
                        apiOrder.linkTransOrderList(
                            searchView.string,
                            orderID
                        ).okRefreshSuccess(base, refreshLayout) { netBean ->
                            refreshLayout.setData(
                                netBean.array.toList<TransOrderBean>()
                            )
                        }
                    }
                    ui_CustomView("listView") {
                        width = -1
                        height = -1
                        loadView {
                            TransOrderListView(root)
                        }
                    }
                }
            }
        }
        // initView must run after setContentView, because it uses the views that are found lazily.
        setContentView(view?.createView(this))
        initView()
    }

    override fun initView() {
        refreshLayout.apply {
            setAdapter(listView.uiAdapter)
        }
    }

    override fun onResume() {
        super.onResume()
        // onCreate does not load data, so the first load comes from here. Every later return to
        // this screen reloads the list as well.
        loadData()
    }

    override fun loadData() {
        refreshLayout.loadData(true)
    }
}
