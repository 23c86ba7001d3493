/*
 * Builds a selection screen entirely in code: a title bar, a search field, and a pull-to-refresh
 * layout wrapping a list, with child views found afterwards by their string ids. Loading starts
 * from onResume or a search, both going through loadData to the refresh layout, whose onLoadData
 * block supplies ten fresh Bean objects. Tapping a row returns that row's bean to the caller as
 * the activity result and closes the screen.
 */
package com.ld.technology.station.ui.demo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ld.library.view.LdSearchView
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import java.io.Serializable

/**
 * 带选择功能、带搜索功能、带刷新列表功能
 * 在一个页面中的UI操作
 */
@Router("selectDemo")
class SelectUiDemoActivity : BaseActivity() {
    /**
     * These lazy lookups resolve by the ids given in onCreate, so they should only be read after
     * setContentView has attached the built tree.
     */
    private val searchView by lazy { findView<LdSearchView>("searchView") }
    private val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val listView by lazy { findView<KtListView<Bean>>("listView") }
    /**
     * Row template handed to the list as itemUI; its "textTitle" id is the one listItemConvert
     * looks up in each row.
     */
    private val listItemUI = ui_FrameLayout {
        ui_LinearLayout {
            width = -1
            marginH = 15
            marginBottom = 12
            bg = KtColor.white
            corner = 5
            ui_FrameLayout {
                width = -1
                paddingV = 16
                ui_Text("textTitle")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ui = ui_LinearLayout {
            width = -1
            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "标题"
            }
            ui_CustomView("searchView") {
                width = -1
                marginH = 15
                marginTop = 12

                loadView {
                    LdSearchView(root).apply {
                        hint = ""
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }
            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = -1
                // Each call builds ten beans (indices 0 to 9) with empty ids and passes isRefresh
                // through so setData can tell a refresh from a further load.
                onLoadData { isRefresh ->
                    refreshLayout.setData(
                        arrayListOf<Bean>().apply {
                            (0..9).forEach { i ->
                                add(Bean::class.java.newInstance())
                            }
                        }, isRefresh
                    )
                }
                ui_List<Bean>("listView") {
                    width = -1
                    height = -1
                    scrollbars = 1
                    itemUI = listItemUI
                    // Row binding delegates to listItemConvert with the row position and its bean.
                    itemConvert { adapter, i, bean ->
                        listItemConvert(i, bean)
                    }
                }
            }
        }
        setContentView(ui?.createView(this))
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list is reloaded after the first start
        // and after each resume.
        loadData()
    }

    /**
     * Declared as an extension on the row's layout, so findView and the click listener act on that
     * single row.
     */
    private fun KtFrameLayout.listItemConvert(i: Int, bean: Bean) {
        findView<KtTextView>("textTitle")
        setDelayClickListener {
            // The bean goes out under the key "bean" as a Serializable, which selectDemo reads
            // back and casts.
            setResult(
                Activity.RESULT_OK, Intent().putExtra("bean", bean)
            )
            finish()
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

    /**
     * Stays Serializable because it travels inside an Intent extra.
     */
    class Bean : Serializable {
        var id: String = ""
    }
}
