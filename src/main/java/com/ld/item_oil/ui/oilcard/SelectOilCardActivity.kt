/*
 * Lets the user search oil cards by number and pick one, handing the chosen card back to the
 * caller. selectOilCard starts this screen and waits for an OK result, and the views are built in
 * code and then found again by their string tags. Each resume and each search runs the refresh
 * layout, whose refresh block queries the API with the current search text and replaces the list.
 * Tapping a row returns its bean under the "bean" key and finishes.
 */
package com.ld.item_oil.ui.oilcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.ld.item_oil.R
import com.ld.library.util.okRefreshSuccess
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilCard
import java.io.Serializable

/**
 * The result is read back under "bean", the same key the row click writes, and is only delivered
 * when the screen ends with RESULT_OK.
 */
fun Context.selectOilCard(onResult: (OilCardBean) -> Unit) {
    this.openIntent(SelectOilCardActivity::class)
        .onResultOk {
            onResult(it.getSerializable("bean") as OilCardBean)
        }
        .start()
}


@Router("selectOilCard")
class SelectOilCardActivity : BaseActivity() {
    /**
     * These lazy lookups use the tags declared in the onCreate tree, so they only work after
     * setContentView has run.
     */
    private val searchView: LdSearchView by lazy { this.findView("searchView") }
    private val refreshLayout: KtRefreshLayout by lazy { this.findView("refreshLayout") }

    private val listView: KtListView<OilCardBean> by lazy { this.findView("listView") }

    override fun loadData() {
        refreshLayout.loadData(true)
    }

    /**
     * Reloading on every resume keeps the list in step with whatever is typed in the search box.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }


    /**
     * Row template shared by all list items. The tags itemView, imageLogo, textTitle and textCode
     * are looked up again in listItemConvert, so renaming one means changing both places.
     */
    private val listItemUI = ui_FrameLayout {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        isAlphaClick = true

        ui_FrameLayout("itemView") {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            marginH = 15
            marginBottom = 12
            bg = KtColor.main
            corner = 5

            ui_Image("imageLogo") {
                width = 30
                height = 30
                margin = 15
                bg = KtColor.white
                corner = 50
            }
            ui_Text("textTitle") {
                // 15 logo margin plus 30 logo width plus a 10 gap gives 55, putting the title just
                // right of the logo.
                marginLeft = 55
                marginTop = 20
                bold = true
                textSize = 17
                textColor = KtColor.white
                text = "万金油"
            }
            ui_Text("textCode") {
                marginLeft = 15
                // The logo ends at 15 + 30 = 45, so a top margin of 54 puts the card number below
                // it.
                marginTop = 54
                marginBottom = 15
                textSize = 17
                textColor = KtColor.white
                text = "3426 0000 0562 0329"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ui = ui_LinearLayout {
            width = ViewGroup.LayoutParams.MATCH_PARENT

            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "选择油卡"
            }

            ui_CustomView("searchView") {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                marginH = 15
                marginTop = 12
                loadView {
                    LdSearchView(root).apply {
                        hint = "请输入油卡卡号"
                        // Searching only triggers a reload, and the refresh block then reads the
                        // typed text itself.
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }

            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = ViewGroup.LayoutParams.MATCH_PARENT

                // searchView.string is read at refresh time, so an empty box sends an empty query.
                // The API array is parsed into OilCardBean items that replace the whole list.
                onRefresh {
                    apiOilCard.searchOilCard(searchView.string)
                        .okRefreshSuccess(
                            base,
                            refreshLayout
                        ) {
                            refreshLayout.setData(it.array.toList<OilCardBean>())
                        }
                }

                ui_List("listView") {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    scrollbars = 1

                    itemUI = listItemUI

                    listPaddingTop = 2

                    itemConvert { _, pos, item ->
                        listItemConvert(this, pos, item)
                    }
                }

            }

        }

        // The view tree must be attached before initView, because the lazy views above find their
        // targets in it.
        setContentView(ui.createView(this))
        initView()
    }

    /**
     * Called for each row to bind one card into the shared template, and every branch below sets
     * both the logo and the background.
     */
    private fun listItemConvert(layout: KtFrameLayout, pos: Int, bean: OilCardBean) {
        val itemView: ViewGroup = layout.findView("itemView")
        val imageLogo: KtImageView = layout.findView("imageLogo")
        val textTitle: KtTextView = layout.findView("textTitle")
        val textCode: KtTextView = layout.findView("textCode")

        // Logo and card colour depend on the oil card type
        when (bean.oilCardType) {
            1 -> {
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_1)
                itemView.setBackgroundColor(0xFFAA422D.toInt())
            }
            2 -> {
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_2)
                itemView.setBackgroundColor(0xFF3E6DCC.toInt())
            }
            3 -> {
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_3)
                itemView.setBackgroundColor(0xFF0673DF.toInt())
            }
            else -> {
                // For an unknown type, the white colour resource is used as the image on the main
                // colour.
                imageLogo.setImageResource(R.color.white)
                itemView.setBackgroundColor(KtColor.main)
            }
        }

        textTitle.text = bean.oilCardTypeStr
        textCode.text = bean.cardNo

        // The bean is put in the result as Serializable under "bean", which is what selectOilCard
        // reads back.
        layout.setDelayClickListener {
            setResult(RESULT_OK, Intent().putExtra("bean", bean as Serializable))
            layout.finish()
        }
    }

}
