/*
 * Shows a searchable, pull-to-refresh list of transport orders for the order whose id arrives with
 * the launching intent. The layout is built in code, and each refresh sends the current search
 * text and that id to the order API, then puts the parsed beans into the refresh layout.
 * Submitting a search and resuming the screen both reload the list.
 */
package com.ld.technology.station.ui.item1_goods3.driver

import android.os.Bundle
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.ld.technology.station.bean.TransOrder3Bean
import com.ld.technology.station.ui.item4_trans_order3.view.TransOrder3ListView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

@Router("linkTransOrder3")
class LinkTransOrder3Activity : BaseActivity() {
    /**
     * Read from the "id" intent extra and sent unchanged with every list request.
     */
    val orderID by intentStringExtra("id")

    /**
     * These lookups use the string keys given to the views built in onCreate, so they only resolve
     * after setContentView has run.
     */
    val searchView by lazy { findView<LdSearchView>("searchView") }
    val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val listView by lazy { findView<TransOrder3ListView>("listView") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ui_LinearLayout {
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
                        hint = "请输入船长、船舶名或运单号"
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }
            ui_RefreshLayout("refreshLayout") {
                height = -1
                onRefresh {
                    // The search text is read each time this runs, so a new search queries with
                    // the latest keywords.
                    apiOrder.linkTransOrder3List(searchView.string, orderID).okRefreshSuccess(base, refreshLayout) {
                        refreshLayout.setData(it.array.toList<TransOrder3Bean>())
                    }
                }

                ui_CustomView("listView") {
                    width = -1
                    height = -1
                    loadView {
                        TransOrder3ListView(root)
                    }
                }
            }
        }?.createView(this))
        // Must come after setContentView, because initView uses the lazy view lookups.
        initView()
    }


    override fun initView() {
        // Gives the list's adapter to the refresh layout, which receives the rows through setData
        // in onRefresh.
        refreshLayout.setAdapter(listView.uiAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list whenever the screen comes back to the
        // foreground.
        loadData()
    }

    override fun loadData() {
        // Both the search listener and onResume reload the list through this method.
        refreshLayout.loadData()
    }

}
