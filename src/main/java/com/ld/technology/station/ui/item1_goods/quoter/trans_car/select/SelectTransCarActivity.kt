/*
 * Presents the available vehicles as a paged, searchable list of cards and returns the chosen
 * vehicle to the caller. selectTransCar starts the screen and, on an OK result, passes the
 * Serializable Bean stored under "bean" to the callback. onResume and search both call loadData.
 * The refresh layout's load handler asks the order API for the page the layout reports and
 * forwards isRefresh. Each row shows a CarHeadMinView plus owner, length, tonnage and expiry, and
 * only vehicles with usableState 1 can be returned.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ld.item_car.ui.car.CarAddActivity
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.ld.technology.station.R
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_GridLayout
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
import java.io.Serializable

/**
 * Reads back the key that listItemConvert writes; this screen takes no input extra.
 */
fun Context.selectTransCar(onResult: (bean: SelectTransCarActivity.Bean) -> Unit) {
    openIntent(SelectTransCarActivity::class)
            .onResultOk {
                val bean = it.getSerializable("bean") as SelectTransCarActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}

@Router("selectTransCar")
class SelectTransCarActivity : BaseActivity() {
    /**
     * Serializable so that a selected vehicle can travel back in the result Intent extra.
     */
    class Bean : Serializable {
        var id: String = "" //可用车辆的ID
        var usableState: Int = 0 //车辆是否可用 0：不可用 1：可用
        var unuseMsg: String = "" //不可用原因
        var plateNo: String = "" //车牌号
        var plateColor: Int = 0 //车牌颜色
        /**
         * Passed to CarHeadMinView, which has dedicated pictures for only a few IDs.
         */
        var vehicleTypeID: Int = 0 //车辆类别
        var vehicleType: String = "" //车辆类型（中文）
        var useCharacter: String = "" //使用性质
        var owner: String = "" //车主
        var tonnage: String = "" //定载重量
        var vehicleLength: String = "" //车长
        var backExpirationDate: String = ""
        var inspectionDays: Int = 0
    }

    private val listView: KtListView<Bean> by lazy { findView("listView") }
    /**
     * Found lazily by name, so it is valid only after onCreate has set the content view.
     */
    internal val refreshLayout: KtRefreshLayout by lazy { findView("refreshLayout") }
    internal val searchView: LdSearchView by lazy { findView("searchView") }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is built with the DSL and handed straight to setContentView, which the
        // lazy view fields above depend on.
        setContentView(ui_LinearLayout {
            width = -1
            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "选择承运车辆"
                rightText = "新增"
                // Opens the vehicle-adding screen; onResume reloads the list when the user comes
                // back.
                onRightClick { openIntent(CarAddActivity::class).start() }
            }
            ui_CustomView("searchView") {
                width = -1
                marginH = 15
                marginTop = 12
                loadView {
                    // Submitting a search reloads the list using the current searchView text.
                    LdSearchView(getRoot()).also {
                        it.setOnSearchListener { loadData() }
                    }
                }
            }
            /*列表*/
            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = -1
                // isRefresh is forwarded to both okRefreshSuccess and setData, so the response
                // handling and the list both know whether this is a refresh or a further page; the
                // page number comes from the layout itself.
                onLoadData { isRefresh ->
                    apiOrder.selectTransCarList(searchView.string, refreshLayout.getPage())
                        .okRefreshSuccess(base, refreshLayout, isRefresh) {
                            refreshLayout.setData(it.array.toList(Bean::class.java), isRefresh)
                        }
                }
                ui_List<Bean>("listView") {
                    width = -1
                    height = -1
                    scrollbars = 1
                    itemUI = listItemUI
                    itemConvert { adapter, i, bean -> listItemConvert(i, bean) }
                }
            }
        }.createView(this))
        initView()
    }

    /**
     * Reloads on each return to the foreground, since onCreate itself requests no data.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onDelayResume() {
        super.onDelayResume()
    }

    //listItem布局
    internal val listItemUI = ui_FrameLayout {
        /*卡片*/
        ui_LinearLayout {
            width = -1
            marginH = 15
            marginBottom = 12
            bg = KtColor.white
            corner = 5
            ui_FrameLayout {
                width = -1
                paddingV = 16
                /*车头*/
                ui_CustomView("carHeadMinView") {
                    width = 100
                    height = 115
                    marginLeft = 15
                    layoutGravity = Gravity.CENTER_VERTICAL
                    loadView { CarHeadMinView(getRoot()) }
                }
                /*内容*/
                ui_LinearLayout {
                    width = -1
                    // 130 = a 15 left margin + a 100 card width + a 15 gap, so the text column
                    // starts just past the vehicle card.
                    marginLeft = 130
                    layoutGravity = Gravity.CENTER_VERTICAL
                    /*title*/
                    ui_Text("textTitle") {
                        // The sample texts in this block only shape the layout; listItemConvert
                        // overwrites each one from the Bean.
                        textSize = 16
                        bold = true
                        text = "货运"
                    }
                    ui_GridLayout{
                        width = -1
                        marginTop = 6
                        // Two columns: a fixed 67-wide gray label, then a value with width 0 and
                        // column weight 1, so each value fills the rest of the row on a single
                        // line.
                        columnCount = 2
                        //1
                        ui_Text {
                            width = 67
                            textSize = 14
                            marginTop = 4
                            textColor = KtColor.gray
                            text = "所  有  人"
                        }
                        ui_Text("textOwner") {
                            width = 0
                            marginTop = 4
                            layoutColumnWeight = 1.0
                            maxLines = 1
                            textSize = 14
                            text = "按计划收到货时代光华红烧冬瓜是的是的四十多岁东方大道个风格灯光灯光"
                        }
                        //2
                        ui_Text {
                            width = 67
                            textSize = 14
                            marginTop = 4
                            textColor = KtColor.gray
                            text = "车辆长度"
                        }
                        ui_Text("textLen") {
                            width = 0
                            layoutColumnWeight = 1.0
                            marginTop = 4
                            maxLines = 1
                            textSize = 14
                            text = "9.6m"
                        }
                        //3
                        ui_Text {
                            width = 67
                            textSize = 14
                            marginTop = 4
                            textColor = KtColor.gray
                            text = "定载质量"
                        }
                        ui_Text("textWeight") {
                            width = 0
                            layoutColumnWeight = 1.0
                            marginTop = 4
                            maxLines = 1
                            textSize = 14
                            text = "100.0kg"
                        }
                        //4
                        ui_Text {
                            width = 67
                            textSize = 14
                            marginTop = 4
                            textColor = KtColor.gray
                            text = "有效期至"
                        }
                        ui_Text("textExpDate") {
                            width = 0
                            layoutColumnWeight = 1.0
                            marginTop = 4
                            maxLines = 1
                            textSize = 14
                            text = "2023年4月5日"
                        }
                    }
                }

            }

            /*提示文案*/
            ui_LinearLayout("viewTip") {
                // Shown only for vehicles that are not usable, and it carries the reason from
                // unuseMsg.
                width = -1
                orientation = LinearLayout.HORIZONTAL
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
                    text = "提示文案提示文案提示文案"
                }
            }

        }


    }

    //list item赋值
    internal fun KtFrameLayout.listItemConvert(position: Int, bean: Bean) {
        // Member extension run with the row holder as receiver, so findView searches only this
        // row; it is called for each bound item.
        val view = this
        val carHeadMinView = view.findView<CarHeadMinView>("carHeadMinView")
        val textTitle = view.findView<KtTextView>("textTitle")
        val textOwner = view.findView<KtTextView>("textOwner")
        val textLen = view.findView<KtTextView>("textLen")
        val textWeight = view.findView<KtTextView>("textWeight")
        val textExpDate = view.findView<KtTextView>("textExpDate")
        val viewTip = view.findView<View>("viewTip")
        val textTip = view.findView<KtTextView>("textTip")
        // The embedded card handles the plate and the vehicle picture.
        carHeadMinView.setData(bean)
        textTitle.setText(bean.useCharacter)
        textOwner.setText(bean.owner)
        textLen.setText(bean.vehicleLength)
        // Appends 吨 to the tonnage string, so "10" shows as "10吨".
        textWeight.setText(bean.tonnage + "吨")
        textExpDate.setText(bean.backExpirationDate)
        // The tip is visible only for usableState 0, which the Bean comment documents as not
        // usable.
        viewTip.visibility = if (bean.usableState == 0) View.VISIBLE else View.GONE
        textTip.setText(bean.unuseMsg)
        // Tapping a vehicle with usableState 1 returns it under "bean" with RESULT_OK and closes
        // the screen; any other state only toasts the reason.
        view.setDelayClickListener {
            if (bean.usableState == 1) {
                setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean))
                this@listItemConvert.finish()
            } else {
                toast(bean.unuseMsg)
            }
        }
    }

    /**
     * Called from search and from onResume; the refresh layout does the reload.
     */
    override fun loadData() = refreshLayout.loadData()
}
