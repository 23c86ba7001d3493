/*
 * Shows a payment screen: it builds its layout in code, asks apiMain.payType for the order's
 * title, amount, detail and list of payment methods, and fills the header and method list from the
 * response. Tapping an available row stores it in selectBean and redraws the list so the selection
 * mark moves. The confirm button sends the chosen method to apiMain.pay, and for method type 5 it
 * forwards the response's id and payData to WXPayEntryActivity. initView must run before loadData,
 * because the lazy view fields look views up by the tag names the layout assigns.
 */
package com.ld.technology.station.wxapi

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.ld.library.util.okSuccess
import com.ld.technology.station.R
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_RelativeLayout
import com.lorsator.ktui.ui_ScrollView
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.ui_Button
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.KtTitleView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtShape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentJsonExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiMain
import java.io.Serializable
import org.json.JSONObject

@Router("pay")
class PayActivity : BaseActivity() {
    /**
     * Shared by loadData, listItemConvert and pay. Bean does not override equals, so the check in
     * listItemConvert matches only the same instance from the current list, not an equal-looking
     * copy.
     */
    private var selectBean: Bean? = null
    /**
     * type and data come from the starting intent and are passed unchanged to both payType and
     * pay, so the two calls describe the same order.
     */
    private val type: Int by intentIntExtra("type")
    private val data: JSONObject by intentJsonExtra("data")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        loadData()
    }

    /**
     * The response handler receives the reply as net and fills the three header texts before the
     * method list, so the preselection is in place when the rows are first drawn.
     */
    override fun loadData() {
        apiMain.payType(type, data)
            .okSuccess(base) { net ->
                val title = net.gotString("title")
                val money = net.gotString("money")
                val detail = net.gotString("detail")
                // A title of "Order" is shown as "Order(元)", with the currency unit added to
                // whatever text the server returns.
                textTitle.text = "$title(元)"
                textMoney.text = money
                textDetail.text = detail
                // The first available entry is preselected so the user can pay without tapping a
                // row. If no entry is available, selectBean keeps its old value, and if none was
                // set, pay() asks the user to choose.
                val list = net.gotArray("lPayTypeInfo").toList(Bean::class.java)
                list.firstOrNull { it.isAvailable }?.let { selectBean = it }
                // Replacing the data makes listItemConvert run for each row, which draws the ring
                // on the row that was just preselected.
                listView.setNewData(list)
            }
    }


    /**
     * Called only from the confirm button. It sends the order type, the selected method's own type
     * and the intent data.
     */
    private fun pay() {
        // This guards against a list with no available method, where nothing was preselected.
        if (selectBean == null) {
            toast("请选择支付方式")
            return
        }
        apiMain.pay(type, selectBean!!.type, data)
            .okSuccess(base)
            { net ->
                if (selectBean!!.type == 5) {
                    // The extra named "type" carries the order type from the intent, not the
                    // method type. payData is passed on as a JSON string.
                    openIntent(WXPayEntryActivity::class)
                        .putExtra("id", net.gotString("id"))
                        .putExtra("type", type)
                        .putExtra("data", net.gotJson("payData").toString())
                        .start()
                }
            }

    }

    /**
     * Each lookup runs on first access, so these must not be read before setContentView in
     * initView has attached the layout.
     */
    private val titleView: KtTitleView by lazy { findView("titleView") as KtTitleView }
    private val textTitle: KtTextView by lazy { findView("textTitle") as KtTextView }
    private val textMoney: KtTextView by lazy { findView("textMoney") as KtTextView }
    private val textDetail: KtTextView by lazy { findView("textDetail") as KtTextView }
    private val listView: KtLinearListView<Bean> by lazy { findView("listView") as KtLinearListView<Bean> }
    override fun initView() {
        // The scroll area is held between the title bar and the 54-high bottom bar through the
        // below and above references, so the list scrolls while the confirm button stays fixed.
        setContentView(
            ui_RelativeLayout {
                height = -1
                ui_TitleView("titleView") {
                    color = KtColor.white
                    bg = KtColor.main
                    statusFull = true
                    statusLight = true
                    titleText = "支付"
                }
                ui_View {
                    below = "titleView"
                    width = -1
                    // A 150-high gradient strip sits under the title bar, behind the start of the
                    // scrolling content.
                    height = 150
                    bgRes = R.drawable.shape_main_gradient_alpha2
                }
                ui_ScrollView {
                    width = -1
                    height = -1
                    below = "titleView"
                    above = "viewBottom"
                    ui_LinearLayout {
                        width = -1
                        paddingH = 15
                        ui_Image {
                            width = 80
                            height = 80
                            marginTop = 10
                            // The raised z keeps the avatar drawn over the white card that is
                            // pulled up beneath it.
                            transZ = 1
                            srcRes = R.mipmap.icon_pay_head
                            layoutGravity = Gravity.CENTER_HORIZONTAL
                        }
                        ui_LinearLayout {
                            width = -1
                            // The negative margin pulls the card 50 up under the 80-high avatar.
                            // textTitle's 65 top margin then clears that overlap and leaves 15 of
                            // space below the avatar.
                            marginTop = -50
                            gravity = Gravity.CENTER_HORIZONTAL
                            bgRes = R.drawable.shape_white_corner5
                            ui_Text("textTitle") {
                                textSize = 20
                                marginTop = 65
                            }
                            ui_LinearLayout {
                                marginTop = 5
                                orientation = LinearLayout.HORIZONTAL
                                ui_Text {
                                    textSize = 15
                                    bold = true
                                    text = "￥"
                                }
                                ui_Text("textMoney") {
                                    textSize = 30
                                    bold = true
                                }
                            }
                            ui_Text("textDetail") {
                                textSize = 14
                                textColor = KtColor.gray
                                marginTop = 13
                                marginH = 30
                                marginBottom = 27
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                        }
                        ui_Text {
                            textSize = 15
                            marginTop = 18
                            marginBottom = 15
                            textColor = KtColor.grayDeep
                            text = "请选择支付方式"
                        }
                        ui_LinearList<Bean>("listView") {
                            width = -1
                            divider = KtShape.line
                            dividerPadding = 15
                            bgRes = R.drawable.shape_white_corner5
                            marginBottom = 15
                            // Each row is created from the listItemUI template and then filled by
                            // listItemConvert with its position and Bean.
                            itemUI = listItemUI
                            itemConvert { position, bean ->
                                listItemConvert(position, bean)
                            }
                        }
                    }
                }
                ui_FrameLayout("viewBottom") {
                    width = -1
                    height = 54
                    alignParentBottom = true
                    bgRes = R.drawable.shape_top_line
                    ui_Button {
                        width = -1
                        textSize = 15
                        textColor = KtColor.white
                        marginV = 7
                        marginH = 15
                        bgRes = R.drawable.shape_main_corner5
                        text = "确认"
                        onClick { pay() }
                    }
                }
            }?.createView(this)
        )
    }

    /**
     * Runs for a row each time it is bound, including every redraw after a selection change. It
     * looks up the row's child views inside the row frame by their tag names.
     */
    private fun KtFrameLayout.listItemConvert(position: Int, bean: Bean) {
        val imageIcon = findView<KtImageView>("imageIcon")
        val textName = findView<KtTextView>("textName")
        val imageSelect = findView<KtImageView>("imageSelect")
        // 图标可以是网络地址、本地文件、相对地址、颜色值或 mipmap 资源名
        val icon = bean.icon
        // Absolute addresses are recorded on the view as a path or a URL, depending on the scheme,
        // and then loaded by Glide with the library's placeholder and error images.
        if (icon.startsWith("http") || icon.startsWith("file:")) {
            if (icon.startsWith("file:")) {
                imageIcon.pathString = icon
            } else {
                imageIcon.urlString = icon
            }
            Glide.with(imageIcon)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(icon)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageIcon)
        } else if (icon.startsWith("/")) {
            // A relative icon such as "/img/a.png" is prefixed with KtUi.baseUrl. If that base
            // uses the file scheme, the result is stored as a path instead of a URL.
            val url = KtUi.baseUrl + icon
            if (url.startsWith("file:")) {
                imageIcon.pathString = url
            } else {
                imageIcon.urlString = url
            }
            Glide.with(imageIcon)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(url)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageIcon)
        } else if (icon.startsWith("#")) {
            // If the color text cannot be parsed, the value stays 0, which as ARGB is fully
            // transparent, so the icon is drawn blank instead of failing.
            var color = 0
            try {
                color = Color.parseColor(icon)
            } catch (e: Exception) {
            }
            imageIcon.setImageDrawable(ColorDrawable(color))
        } else {
            try {
                // Any other text is treated as a mipmap name in the app's package. A failure is
                // swallowed, so the row still gets its name and selection mark.
                imageIcon.setImageResource(
                    imageIcon.context.resources.getIdentifier(icon, "mipmap", imageIcon.context.packageName)
                )
            } catch (e: Exception) {
            }
        }
        textName.text = bean.typeTxt
        // There are three states: a disabled mark for unavailable entries, a ring for the selected
        // instance, and an empty mark for the others.
        if (!bean.isAvailable) {
            imageSelect.setImageResource(R.mipmap.icon_pay_select_2)
        } else {
            if (selectBean == bean) {
                imageSelect.setImageResource(R.mipmap.icon_main_ring)
            } else {
                imageSelect.setImageResource(R.mipmap.icon_pay_select_0)
            }
        }
        // An empty icon has already gone through the mipmap-name branch. For method type 5 it is
        // then replaced with the bundled icon.
        if (bean.icon.isEmpty()) {
            if (bean.type == 5) {
                imageIcon.setImageResource(R.mipmap.icon_pay_type_weixin)
            }
        }
        // Choosing an available row redraws every row, so the ring is removed from the previously
        // selected row as well as added to the new one.
        setDelayClickListener {
            if (bean.isAvailable) {
                selectBean = bean
                listView.notifyDataChanged()
            } else {
                toast("暂不支付该方式支付")
            }
        }
    }


    /**
     * A single template shared by all rows. Its sample name and background-colored icon are
     * overwritten for each row in listItemConvert.
     */
    private val listItemUI: UiFrameLayout = ui_FrameLayout {
        width = -1
        ui_LinearLayout {
            width = -1
            height = 52
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            marginH = 15
            ui_Image("imageIcon") {
                width = 24
                height = 24
                marginLeft = 15
                src = KtColor.bg
            }
            ui_Text("textName") {
                width = 0
                weight = 1.0
                textSize = 16
                text = "银企账户"
                marginLeft = 16
            }
            ui_Image("imageSelect") {
                width = 20
                height = 20
                marginRight = 15
                srcRes = R.mipmap.icon_pay_select_0
            }
        }
    }

    /**
     * Each entry of lPayTypeInfo is turned into a Bean by toList. type is the method code that is
     * sent to pay and checked against 5 for the follow-up screen and the fallback icon.
     */
    class Bean : Serializable {
        var type = 0
        var typeTxt = ""
        var icon = ""
        var banlance = ""
        var isAvailable = false // 不可用的支付方式不能被选中
    }
}
