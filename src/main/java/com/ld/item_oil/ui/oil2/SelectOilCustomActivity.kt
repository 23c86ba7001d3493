/*
 * Shows a searchable, pull-to-refresh list of Bean rows and returns the tapped Bean to the caller
 * as the activity result. onCreate builds the whole layout with the view DSL and gives views
 * string ids, and the lazy properties look views up by those same ids. The search listener and
 * onResume both call loadData, which hands loading to the refresh layout, whose onLoadData block
 * fills ten fresh Beans. Each row is bound by listItemConvert, which sets the divider and click
 * handler.
 */
package com.ld.item_oil.ui.oil2

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ld.library.view.LdSearchView
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import java.io.Serializable

@Router("selectOilCustom")
class SelectOilCustomActivity : BaseActivity() {

    /**
     * Serializable so it can travel as an Intent extra and be read back with getSerializable in
     * selectDemo.
     */
    class Bean : Serializable {
        var id = ""
    }

    /**
     * Lookups use the ids given in onCreate and run on first access, so read these only after
     * setContentView.
     */
    private val searchView by lazy { findView<LdSearchView>("searchView") }
    val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val listView by lazy { findView<KtListView<Bean>>("listView") }

    /**
     * Row template for the list's itemUI; listItemConvert finds its children by the ids "text" and
     * "line".
     */
    internal val listItemUI = ui_FrameLayout {
        width = -1
        isAlphaClick = true
        ui_Text("text") {
            height = 50
            textSize = 15
            paddingH = 15
            text = "这里是客户公司名称这里是客户公司名称这里是客户公司名称这里是客户公司名称"
            maxLines = 1
            gravity = Gravity.CENTER_VERTICAL
        }
        ui_View("line") {
            width = -1
            height = "1"
            marginH = 15
            bg = KtColor.line
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val demoUI = ui_LinearLayout {
            width = -1
            //标题
            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "选择企业"
            }
            ui_CustomView("searchView") {
                width = -1
                marginH = 15
                marginTop = 12
                loadView {
                    LdSearchView(root).apply {
                        hint = "请输入企业名称"
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }
            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = -1
                // Every load builds ten new Beans and passes the isRef flag on unchanged.
                onLoadData { isRef ->
                    refreshLayout.setData(ArrayList<Bean>().apply {
                        repeat(10) {
                            // Reflection calls Bean's no-argument constructor, so id stays empty.
                            add(Bean::class.java.newInstance())
                        }
                    }, isRef)
                }
                ui_List<Bean>("listView") {
                    width = -1
                    scrollbars = 1
                    marginH = 15
                    bg = ui_Shape {
                        color = KtColor.white
                        corner = 5
                    }
                    // Seeds ten rows so the list has content before the first load.
                    datas = ArrayList<Bean>().apply {
                        repeat(10) {
                            add(Bean::class.java.newInstance())
                        }
                    }
                    itemUI = listItemUI
                    // Passes the row index and bean to listItemConvert, with the row view as
                    // receiver.
                    itemConvert { _, i, bean ->
                        listItemConvert(i, bean)
                    }
                }
            }
        }
        // Must run before initView and before any lazy view property is read.
        setContentView(demoUI.createView(this))
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen returns to the foreground, not only after creation.
        loadData()
    }

    /**
     * An extension on the row so findView searches only inside that row.
     */
    fun KtFrameLayout.listItemConvert(i: Int, bean: Bean) {
        val line = findView<View>("line")
        val text = findView<KtTextView>("text")
        // Hide the divider on the first item
        line.visibility = if (i > 0) View.VISIBLE else View.GONE
        setDelayClickListener {
            // -1 is Activity.RESULT_OK; the "bean" key must match the one selectDemo reads.
            setResult(-1, Intent().putExtra("bean", bean))
            finish()
        }
    }

    override fun loadData() {
        // Shared entry point for searches and onResume.
        refreshLayout.loadData()
    }
}
