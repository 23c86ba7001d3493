/*
 * Builds a searchable, paged list of TransCar3Bean items from apiOrder.selectTransCar3List and
 * returns the one the user taps, if it is usable. Every resume calls loadData, which triggers the
 * refresh layout's onLoadData callback. That callback queries the API with the search text and the
 * current page, then fills the list. Each row is bound by listItemConvert, which sets the bean
 * under the "bean" extra with RESULT_OK and finishes. The selectTransCar3 helper reads that extra
 * back.
 */
package com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select

import android.content.Context
import com.ld.library.bean.TransCar3Bean
import com.lorsator.mvp.ext_app.openIntent
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.ld.item_car.ui.car3.Car3AddActivity
import com.ld.item_car.view.Car3ItemHeadView
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.ld.technology.station.R
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder

/**
 * Reads the result from the same "bean" key that listItemConvert writes, so the two must stay in
 * step; the cast assumes the extra holds a TransCar3Bean.
 */
fun Context.selectTransCar3(onResult: (TransCar3Bean) -> Unit) {
    openIntent(SelectTransCar3Activity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as TransCar3Bean)
        }.start()
}

@Router("selectTransCar3")
class SelectTransCar3Activity : BaseActivity() {

    /**
     * These lazy lookups resolve by the string IDs given in onCreate's layout, so they work only
     * after setContentView; here they are first touched from load callbacks.
     */
    val searchView by lazy { findView<LdSearchView>("searchView") }
    val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val listView by lazy { findView<KtListView<TransCar3Bean>>("listView") }

    /**
     * One row template, built with the activity and assigned as itemUI for the list;
     * listItemConvert locates its children through the IDs "carHeadView", "viewTip" and "textTip".
     */
    val listItemUI = ui_FrameLayout {
        ui_LinearLayout {
            width = -1
            marginH = 15
            marginBottom = 12
            bg = KtColor.white
            corner = 5

            ui_CustomView("carHeadView") {
                width = -1
                marginH = 15
                marginV = 20
                loadView {
                    Car3ItemHeadView(root)
                }
            }

            ui_LinearLayout("viewTip") {
                width = -1
                orientation = LinearLayout.HORIZONTAL
                // The hex literal is a Long in Kotlin, so toInt is needed to get the ARGB colour
                // int.
                bg = 0xFFFFF9ED.toInt()
                gravity = Gravity.CENTER_VERTICAL
                ui_Image {
                    width = 18
                    height = 18
                    marginLeft = 15
                    srcRes = R.mipmap.icon_tip_yellow
                }
                ui_Text("textTip") {
                    textSize = 15
                    paddingV = 13
                    paddingH = 12
                    // This text is replaced by bean.unuseMsg whenever a row is bound.
                    text = "提示文案提示文案提示文案"
                }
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
                titleText = "选择承运船舶"
                rightText = "新增"
                // The add screen is opened without waiting for a result; the list refreshes when
                // this activity resumes.
                onRightClick {
                    openIntent(Car3AddActivity::class).start()
                }
            }


            ui_CustomView("searchView") {
                width = -1
                marginH = 15
                marginTop = 12
                loadView {
                    LdSearchView(root).apply {
                        hint = "请输入船名或所属人"
                        // A search goes through loadData, so the refresh layout reloads with the
                        // new search text.
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }

            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = -1
                // The callback queries with the current search text and refreshLayout.page and
                // passes isLoadMore to okRefreshSuccess; the array is then converted to
                // TransCar3Bean items for setData.
                onLoadData { isLoadMore ->
                    apiOrder.selectTransCar3List(
                        searchView.string,
                        refreshLayout.page
                    )
                        .okRefreshSuccess(base, refreshLayout, isLoadMore) {
                            refreshLayout.setData(it.array.toList(TransCar3Bean::class.java))
                        }
                }
                ui_List<TransCar3Bean>("listView") {
                    width = -1
                    height = -1
                    scrollbars = 1
                    itemUI = listItemUI
                    itemConvert { adapter, index, data ->
                        listItemConvert(index, data)
                    }
                }
            }
        }
        // The layout is built here, so the lazy lookups above are valid from this point on.
        setContentView(ui?.createView(this))
        initView()
    }

    /**
     * Loading happens on every resume, which covers the first display and each return from the add
     * screen; onCreate itself does not call loadData.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /** Binds a vessel item; only usable vessels can be picked and returned as the result. */
    fun KtFrameLayout.listItemConvert(i: Int, bean: TransCar3Bean) {
        val carHeadView = findView<Car3ItemHeadView>("carHeadView")
        val viewTip = findView<View>("viewTip")
        val textTip = findView<KtTextView>("textTip")
        carHeadView.setData(bean)
        // The two states are handled separately: usableState 0 shows the tip and 1 allows
        // selection. Any other value, for example 2, hides the tip, and a tap on that row only
        // shows unuseMsg as a toast.
        viewTip.isVisible = bean.usableState == 0
        textTip.text = bean.unuseMsg
        setDelayClickListener {
            // Only usableState 1 returns a result; the bean is put into the intent as a
            // Serializable, which matches the cast in selectTransCar3.
            if (bean.usableState == 1) {
                setResult(RESULT_OK, Intent().putExtra("bean", bean))
                finish()
            } else {
                toast(bean.unuseMsg)
            }
        }
    }

    override fun loadData() {
        refreshLayout.loadData()
    }

}
