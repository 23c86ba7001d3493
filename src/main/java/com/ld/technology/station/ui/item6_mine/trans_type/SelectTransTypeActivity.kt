/*
 * Lets the user pick a transport type from a server-supplied list and submit it. onCreate reads
 * the stored code from SpCache into selectCode, builds the layout and fills the list from the
 * cached JSON array. loadData then fetches a fresh list and overwrites that cache. Tapping a row
 * sets selectCode and redraws the list so listItemConvert highlights the row whose code matches.
 * The enter image calls ok, which posts the code, reloads app data and, one second later, opens
 * MainActivity; isOne decides the back button, the toast text and the page transition.
 */
package com.ld.technology.station.ui.item6_mine.trans_type

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.transInAlpha
import com.lorsator.mvp.ext_app.transOut
import com.lorsator.mvp.ext_java.delay
import com.lorsator.mvp.util.closePage
import com.lorsator.mvp.util.sp.spJsonArray
import com.lorsator.router.Router
import com.ld.technology.station.ui.MainActivity
import com.tencent.qcloud.tuicore.api.apiMain
import com.tencent.qcloud.tuicore.dao.SpCache
import com.tencent.qcloud.tuicore.manager.AppDataManager

@Router("selectTransType")
class SelectTransTypeActivity : BaseActivity() {


    /**
     * Raw JSON array of the last list response, persisted through spJsonArray so the list can show
     * rows before the network call returns; it is written only in loadData.
     */
    var cacheData by spJsonArray()
        private set
    private val listView by lazy {
        findView<KtListView<Bean>>("listView")
    }

    /**
     * Code of the highlighted row; a value of zero or below means nothing is chosen, and ok
     * refuses to submit it.
     */
    private var selectCode = 0
    var isOne = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectCode = SpCache.transTypeCode
        // True when no code was stored, i.e. a first-time selection, which hides the title's back
        // button and changes the toast and navigation in ok.
        isOne = selectCode <= 0
        setContentView(ui_LinearLayout {
            bg = KtColor.white
            ui_TitleView {
                statusFull = true
                titleText = ""
               leftVisible = !isOne
            }
            ui_Text {
                marginLeft = 15
                marginTop = 15
                textSize = 22
                text = "请选择运输类型"
                bold = true
            }
            ui_List("listView") {
                marginTop = 10
                width = -1
                // Zero height with weight 1 lets the list take the space left between the heading
                // and the enter button.
                height = 0
                weight = 1.0
                scrollbars = 1
                overScrollMode = View.OVER_SCROLL_NEVER
                listPaddingV = 10
                datas = cacheData.toList(Bean::class.java)
                itemUI = listItemUI
                itemConvert { adapter, index, t ->
                    listItemConvert(this, index, t)
                }

            }
            ui_Image("buttonEnter") {
                width = -1
                height = 100
                paddingV = 20
                marginV = 10
                isAlphaClick = true
                srcRes = R.mipmap.icon_select_trans_type_enter
                onClick {
                    ok()
                }
            }
        }?.createView(this))
        loadData()
    }

    /**
     * One list row, filled from JSON by toList; code is what gets compared with selectCode and
     * sent to transTypeChange.
     */
    class Bean {
        var id: String = ""
        var code: Int = 0
        var title = ""
        var remark = ""

        /**
         * Returns a bare mipmap name, e.g. code 2 gives "img_trans_type_2", which listItemConvert
         * resolves by name; any code outside 1 to 4 gives an empty string.
         */
        fun getImageUrl(): String {
            return when (code) {
                1 -> {
                    "img_trans_type_1"
                }
                2 -> {
                    "img_trans_type_2"
                }
                3 -> {
                    "img_trans_type_3"
                }
                4 -> {
                    "img_trans_type_4"
                }
                else -> {
                    ""
                }
            }
        }
    }

    /**
     * Row template whose views are tagged with string ids for findView; its gradient and
     * placeholder texts are defaults that listItemConvert overwrites for each row.
     */
    val listItemUI: UiFrameLayout = ui_FrameLayout {
        ui_FrameLayout("viewItem") {
            width = -1
            height = 100
            marginH = 20
            marginV = 10
            bg = ui_Shape {
                colors =
                    arrayOf(
                        0xFF226AFF.toInt(), 0xFF8CCBFF.toInt()
                    )
                gradientAngle = 0
            }
            corner = 5
            ui_Text("textTitle") {
                marginLeft = 20
                marginTop = 22
                textSize = 20
                bold = true
                text = "标题"
            }
            ui_Text("textDesc") {
                marginLeft = 20
                marginRight = 125
                marginTop = 58
                textSize = 12
                maxLines = 2
                ellipsis = TextUtils.TruncateAt.END
                text = "说明说明说明说明说明说明"
            }
            ui_Image("imageView") {
                width = 100
                height = 100
                layoutGravity = Gravity.RIGHT
                marginRight = 15
            }
            ui_Image("imageSelect") {
                width = 18
                height = 18
                layoutGravity = Gravity.RIGHT or Gravity.BOTTOM
                srcRes = R.mipmap.icon_main_select_right_bottom
            }
        }
    }

    /**
     * Binds one row each time the adapter shows it; rows are reused, so both branches of the
     * selection check must set background, text colours and tick visibility.
     */
    fun listItemConvert(parent: KtFrameLayout, position: Int, item: Bean) {
        val viewItem = parent.findView<View>("viewItem")
        val textTitle = parent.findView<KtTextView>("textTitle")
        val textDesc = parent.findView<KtTextView>("textDesc")
        val imageIcon = parent.findView<KtImageView>("imageView")

        val imageSelect = parent.findView<KtImageView>("imageSelect")

        textTitle.text = item.title
        textDesc.text = item.remark

        // Icon source: url or file path, path relative to the base url, color literal, or mipmap name
        val imageView: ImageView = imageIcon
        val imageUrl = item.getImageUrl()
        // Anything not already an http or file URL is treated as a relative path, a colour literal
        // or a resource name, in that order.
        if (!imageUrl.startsWith("http") && !imageUrl.startsWith("file:")) {
            if (imageUrl.startsWith("/")) {
                // A leading slash marks a path relative to KtUi.baseUrl, e.g. "/a.png" becomes
                // baseUrl followed by "/a.png".
                val url = KtUi.baseUrl + imageUrl
                if (imageView is KtImageView) {
                    if (url.startsWith("file:")) {
                        imageView.setPathString(url)
                    } else {
                        imageView.setUrlString(url)
                    }
                }
                Glide.with(imageView)
                    .setDefaultRequestOptions(GLIDE_OPTION)
                    .load(url)
                    .dontAnimate()
                    .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                    .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                    .into(imageView)
            } else if (imageUrl.startsWith("#")) {
                // If parsing fails the colour stays 0, which ColorDrawable draws as fully
                // transparent.
                var color = 0
                try {
                    color = Color.parseColor(imageUrl)
                } catch (e: Exception) {
                }
                imageView.setImageDrawable(ColorDrawable(color))
            } else {
                try {
                    // getIdentifier looks the name up among the app package's mipmaps; e.g.
                    // "img_trans_type_1" resolves to that drawable's id, and an unknown name
                    // yields 0.
                    imageView.setImageResource(
                        imageView.context.resources.getIdentifier(imageUrl, "mipmap", imageView.context.packageName)
                    )
                } catch (e: Exception) {
                }
            }
        } else {
            if (imageView is KtImageView) {
                if (imageUrl.startsWith("file:")) {
                    imageView.setPathString(imageUrl)
                } else {
                    imageView.setUrlString(imageUrl)
                }
            }
            Glide.with(imageView)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(imageUrl)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageView)
        }

        // The selected row gets the blue gradient, white text and the corner tick; every other row
        // gets a pale fill and the default text colour.
        if (selectCode == item.code) {
            viewItem.background = ui_Shape {
                colors =
                    arrayOf(
                        0xFF226AFF.toInt(), 0xFF8CCBFF.toInt()
                    )
                
                gradientAngle = 0
            }.createDrawable()
            textTitle.setTextColor(KtColor.white)
            textDesc.setTextColor(KtColor.white)
            imageSelect.visibility = View.VISIBLE
        } else {
            viewItem.setBackgroundColor(0xFFF4F8FF.toInt())
            textTitle.setTextColor(KtColor.text)
            textDesc.setTextColor(KtColor.text)
            imageSelect.visibility = View.GONE
        }

        // Only records the choice; notifying the whole adapter rebinds every row so the previously
        // selected one loses its highlight.
        parent.setOnClickListener {
            selectCode = item.code
            listView.uiAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Stores the raw array for the next launch before converting it to Bean rows and replacing the
     * list contents.
     */
    override fun loadData() {
        apiMain.transTypeList()
            .okSuccess(base) {
                cacheData = it.array
                listView.setData(it.array.toList(Bean::class.java))
            }
    }

    fun ok() {
        // Guards the first-time case where no stored code exists and the user has not tapped a
        // row.
        if (selectCode <= 0) {
            toast("请选择运输类型")
            return
        }
        apiMain.transTypeChange(selectCode)
            .okSuccess(base) {
                // App data is reloaded after the server accepts the change, so the toast and
                // navigation happen only once that load completes.
                AppDataManager.load(base) {
                    toast(
                        if (isOne) "选择成功" else it.msg
                    )
                    delay(1000) {
                        // First selection opens MainActivity with a fade and finishes this page;
                        // otherwise any existing MainActivity is closed first and a new one is
                        // opened with the exit transition.
                        if (isOne) openIntent(MainActivity::class).startFinish {
                            transInAlpha()
                        } else {
                            closePage(MainActivity::class)
                            openIntent(MainActivity::class).startFinish {
                                transOut()
                            }
                        }
                    }
                }
            }
    }
}
