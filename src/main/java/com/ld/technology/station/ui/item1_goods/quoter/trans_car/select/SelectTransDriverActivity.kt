/*
 * Shows a searchable, paged list of drivers or captains, depending on TransType, and returns the
 * one the user taps. selectTransDriver starts the screen and, on an OK result, passes the
 * Serializable Bean stored under "bean" to the callback. The list loads once in onCreate and again
 * on each search. The refresh layout's load handler picks one of two order-API queries by
 * TransType.type, passing the current page and forwarding isRefresh. Rows colour a status badge by
 * userStatus, and only status 0 rows can be returned.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import com.ld.library.util.TransType
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.headUrl
import com.ld.library.view.LdSearchView
import com.ld.technology.station.R
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_FrameLayout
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
 * Reads the "bean" key that listItemConvert writes on selection.
 */
fun Context.selectTransDriver(onResult: (bean: SelectTransDriverActivity.Bean) -> Unit) {
    openIntent(SelectTransDriverActivity::class)
            .onResultOk {
                val bean = it.getSerializable("bean") as SelectTransDriverActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}

@Router("selectTransDriver")
class SelectTransDriverActivity:BaseActivity() {

    private val listView by lazy { findView<KtListView<Bean>>("listView") }
    private val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val searchView by lazy { findView<LdSearchView>("searchView") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ui_LinearLayout {
            width = -1

            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                // TransType picks the title from these three strings; the second string is empty.
                titleText = TransType.text("选择承运司机", "", "选择承运船长")
            }

            ui_CustomView("searchView"){
                width = -1
                marginH = 15
                marginTop = 12
                loadView {
                    LdSearchView(root).apply {
                        hint = "请输入姓名/手机号"
                        setOnSearchListener { loadData() }
                    }
                }
            }

            ui_RefreshLayout("refreshLayout"){
                marginTop = 12
                height = -1
                // Only types 1 and 3 have a query, and other types request nothing. Both pass the
                // search text and refreshLayout.page, and forward isRefresh to the response
                // handler and to setData.
                onLoadData { isRefresh ->
                    when (TransType.type) {
                        1 -> {
                            apiOrder.selectTransDriverList(searchView.string, refreshLayout.page)
                                .okRefreshSuccess(base, refreshLayout, isRefresh){
                                    refreshLayout.setData(it.array.toList<Bean>(), isRefresh)
                                }
                        }
                        3 -> {
                            apiOrder.selectTransDriver3List(searchView.string, refreshLayout.page)
                                .okRefreshSuccess(base, refreshLayout, isRefresh){
                                    refreshLayout.setData(it.array.toList<Bean>(), isRefresh)
                                }
                        }
                    }
                }
                ui_List<Bean>("listView"){
                    width = -1
                    height = -1
                    scrollbars = 1
                    itemUI = listItemUI
                    itemConvert{ _, position, data -> listItemConvert(position, data) }
                }
            }

        }?.createView(this))

        // The first load happens here, and there is no onResume reload, so changes made elsewhere
        // appear only after a search or another load.
        loadData()
    }

    /**
     * Row template built once with the activity and reused for each item; listItemConvert
     * overwrites the sample name, status and count.
     */
    internal val listItemUI = ui_FrameLayout {
        isAlphaClick = true

        ui_FrameLayout{
            width = -1
            marginH = 15
            marginBottom = 12
            paddingV = 15
            bg = KtColor.white
            corner = 5

            ui_Image("imageHead"){
                width = 40
                height = 40
                marginLeft = 15
                layoutGravity = Gravity.CENTER_VERTICAL
                bgRes = R.mipmap.icon_mine_head
                scaleType = ImageView.ScaleType.CENTER_CROP
                corner = 4
            }

            ui_LinearLayout{
                // 70 = a 15 left margin + a 40 avatar width + a 15 gap, which places the text to
                // the right of the avatar.
                marginLeft = 70
                // 0 means horizontal, so the name and the status badge sit on one line.
                orientation = 0

                ui_Text("textName"){
                    textSize = 17
                    bold = true
                    text = "张三"
                }
                ui_Text("textStatus"){
                    textSize = 13
                    paddingH = 7
                    paddingV = 2
                    marginLeft = 10
                    textColor = KtColor.green
                    bg = 0xFFE7F5F3.toInt()
                    corner = 3
                    text = "空闲中"
                }
            }

            ui_LinearLayout{
                marginLeft = 70
                marginTop = 26
                orientation = 0

                ui_Text{
                    textSize = 13
                    textColor = KtColor.gray
                    text = "已完成"
                }
                ui_Text("textOrderCount"){
                    textSize = 13
                    marginLeft = 5
                    textColor = KtColor.grayDeep
                    text = "1200单"
                }
            }

        }

    }

    /**
     * Runs with the row holder as receiver, so findView and setDelayClickListener act on this row
     * only.
     */
    internal fun KtFrameLayout.listItemConvert(position: Int, bean: Bean){
        val imageHead = findView<KtImageView>("imageHead")
        val textName = findView<KtTextView>("textName")
        val textStatus = findView<KtTextView>("textStatus")
        val textOrderCount = findView<KtTextView>("textOrderCount")

        imageHead.headUrl = bean.headerUrl
        textName.text = bean.userName
        textStatus.text = bean.userStatusMsg
        // Status 0 gets green on a light tint, 1 gets orange, and any other value gets gray; only
        // the colours change here, and the badge text always comes from userStatusMsg.
        when (bean.userStatus) {
            0 -> { textStatus.setTextColor(KtColor.green); textStatus.setBackgroundColor(0xFFE7F5F3.toInt()) }
            1 -> { textStatus.setTextColor(KtColor.orange); textStatus.setBackgroundColor(0xFFFEF5E7.toInt()) }
            else -> { textStatus.setTextColor(KtColor.gray); textStatus.setBackgroundColor(0xFFF2F3F3.toInt()) }
        }
        // For example, a tranOrderCount of 12 shows as 12单.
        textOrderCount.text = "${bean.tranOrderCount}单"

        // Only idle users can be selected
        setDelayClickListener {
            // Returns the Bean under "bean" with RESULT_OK, the key selectTransDriver reads; any
            // other status only shows a toast.
            if (bean.userStatus==0) {
                setResult(RESULT_OK, Intent().putExtra("bean", bean))
                finish()
            }else{
                toast("该用户不在空闲中")
            }
        }
    }

    /**
     * Called from search and from onCreate; the refresh layout does the reload.
     */
    override fun loadData() {
        refreshLayout.loadData()
    }

    /**
     * Serializable because it is returned as an Intent extra; userID and mobilePhone are carried
     * along but never displayed.
     */
    class Bean: Serializable {
        var userID:String = ""
        var userName:String = ""
        var mobilePhone:String = ""
        var headerUrl:String = ""
        var userStatus:Int = 0
        var userStatusMsg:String = ""
        var tranOrderCount:Int = 0
    }

}
