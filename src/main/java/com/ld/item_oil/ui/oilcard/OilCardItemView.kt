/*
 * Builds an oil-card row as a code-built layout and fills it from an OilCardBean. The constructors
 * build the widget tree once, the lazy properties look those widgets up by their string names, and
 * setData styles the row by card type and wires the click actions. Tapping the default toggle
 * calls setDefaultOilCard; on success the row re-renders itself and then runs the callback stored
 * by setOnDefault. The other buttons open station, payment or transfer screens with the card's id
 * and type.
 */
package com.ld.item_oil.ui.oilcard

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import com.ld.item_oil.R
import com.ld.item_oil.ui.oil1.OilPayActivity
import com.ld.item_oil.ui.oil1.OilStationActivity
import com.ld.item_oil.ui.oil2.OilCard2TransferActivity
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.UiText
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_GridLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.ld.library.util.okSuccess
import com.tencent.qcloud.tuicore.api.apiOilCard

class OilCardItemView : KtFrameLayout {
    /**
     * The host context is cast to BaseActivity on first use, which happens in the default-toggle
     * request; any other context type throws there.
     */
    private val activity by lazy { context as BaseActivity }

    /**
     * Each lookup is resolved lazily by the string name given in initUI, so it only works after
     * initXML has built the tree, which every constructor does.
     */
    val imageLogo: KtImageView by lazy { findView("imageLogo") }
    val textTitle: KtTextView by lazy { findView("textTitle") }
    val textDefault: KtTextView by lazy { findView("textDefault") }
    val textCode: KtTextView by lazy { findView("textCode") }

    val buttonStationList: KtTextView by lazy { findView("buttonStationList") }
    val buttonTransfer: KtTextView by lazy { findView("buttonTransfer") }
    val buttonQrPay: KtTextView by lazy { findView("buttonQrPay") }

    /**
     * Holds the callback from setOnDefault; it runs only after a successful set-default request.
     */
    private var onDefault: (() -> Unit)? = null

    /**
     * All three constructors call initXML, so the layout exists whether the view is created in
     * code or inflated.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    /**
     * The card uses fixed top margins to stack its rows: logo and title near the top, code at 54,
     * and the divider and button grid at 87.
     */
    private fun initXML() {
        initUI {
            width = -1
            bg = KtColor.lineDeep
            corner = 5
            ui_Image("imageLogo") {
                width = 30
                height = 30
                margin = 15
                bg = KtColor.white
                corner = 50
                srcRes = R.drawable.shape_white_circle
            }
            ui_Text("textTitle") {
                marginLeft = 55
                marginTop = 19
                bold = true
                textSize = 17
                textColor = KtColor.white
                text = "\u2588\u2588\u2588\u2588\u2588\u2588"
            }
            ui_Text("textDefault") {
                paddingH = 15
                paddingV = 15
                marginTop = 6
                textSize = 15
                text = "默认"
                imagePadding = 9
                imageHeight = 19
                imageWidth = 19
                imageRes = R.mipmap.icon_radio_white_0
                textColor = KtColor.white
                gravity = Gravity.CENTER_VERTICAL
                layoutGravity = Gravity.RIGHT
                isAlphaClick = true
            }
            ui_Text("textCode") {
                marginLeft = 15
                marginTop = 54
                textSize = 17
                textColor = KtColor.white
                text = "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588"
            }
            ui_View {
                width = -1
                height = "1"
                marginH = 15
                marginTop = 87
                bg = KtColor.white
            }
            ui_LinearLayout {
                width = -1
                orientation = LinearLayout.HORIZONTAL
                marginTop = 87
                marginLeft = -1
            }
            // The grid has four columns. The three buttons and the three zero-size spacers all
            // carry column weight 1, so the weighted columns split the grid's width.
            ui_GridLayout {
                width = -1
                height = 43
                marginTop = 87
                marginLeft = -1
                columnCount = 4
                ui_Text("buttonStationList") {
                    buttonStyle(this)
                    text = "油站列表"
                }
                ui_Text("buttonQrPay") {
                    buttonStyle(this)
                    text = "二维码支付"
                }
                ui_Text("buttonTransfer") {
                    buttonStyle(this)
                    text = "划拨"
                }
                ui_View {
                    width = 0
                    height = 0
                    layoutColumnWeight = 1.0
                }
                ui_View {
                    width = 0
                    height = 0
                    layoutColumnWeight = 1.0
                }
                ui_View {
                    width = 0
                    height = 0
                    layoutColumnWeight = 1.0
                }
            }
        }
    }

    /**
     * A width of 0 together with column weight 1 lets GridLayout size each button from its weight
     * instead of its text.
     */
    private fun buttonStyle(uiText: UiText) {
        uiText.height = 43
        uiText.width = 0
        uiText.layoutColumnWeight = 1.0
        uiText.textColor = KtColor.white
        uiText.bgRes = R.drawable.shape_left_line_white
        uiText.isAlphaTextClick = true
        uiText.gravity = Gravity.CENTER
    }

    /**
     * Runs again for reused rows and after a successful set-default, so every setting is reapplied
     * each time. The button weights are reset to 1.0 first because type 2 zeroes them and they
     * would otherwise stay hidden on the next bean. Each click listener is replaced rather than
     * added.
     */
    fun setData(bean: OilCardBean) {
        setLayoutColumnWeight(buttonStationList, 1.0)
        setLayoutColumnWeight(buttonQrPay, 1.0)
        when (bean.oilCardType) {
            1 -> {
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_1)
                setBackgroundColor(0xFFAA422D.toInt())
            }
            2->{
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_2)
                setBackgroundColor(0xFF3E6DCC.toInt())
                setLayoutColumnWeight(buttonStationList, 0.0)
                setLayoutColumnWeight(buttonQrPay, 0.0)
            }
            3->{
                imageLogo.setImageResource(R.mipmap.icon_oilcard_type_3)
                setBackgroundColor(0xFF0673DF.toInt())
            }
            else -> {
                imageLogo.setImageResource(R.color.white)
                setBackgroundColor(KtColor.main)
            }
        }
        textTitle.text = bean.oilCardTypeStr
        textCode.text = bean.cardNo
        // The radio icon is chosen from isDefault and then applied through notifyImage.
        textDefault.imageRes =
            if (bean.isDefault)
                R.mipmap.icon_radio_white_1
            else
                R.mipmap.icon_radio_white_0
        textDefault.notifyImage()
        textDefault.setDelayClickListener {
            // Tapping a card that is already the default sends no request.
            if (!bean.isDefault) {
                apiOilCard.setDefaultOilCard(bean.id, bean.oilCardType).okSuccess(activity) { net ->
                    activity.toast(net.msg)
                    // The local flag is updated before calling setData so the icon switches to the
                    // selected state. onDefault fires afterwards, so its handler sees the
                    // refreshed row.
                    bean.isDefault = true
                    setData(bean)
                    onDefault?.invoke()
                }
            }
        }
        buttonStationList.setDelayClickListener {
            openIntent(OilStationActivity::class)
                .putExtra("oilCardID", bean.id)
                .putExtra("oilCardType", bean.oilCardType)
                .start()
        }
        buttonQrPay.setDelayClickListener {
            openIntent(OilPayActivity::class)
                .putExtra("oilCardID", bean.id)
                .putExtra("oilCardType", bean.oilCardType)
                .start()
        }
        buttonTransfer.setDelayClickListener {
            when(bean.oilCardType){
                1->{
                    // type 1 cards have no transfer page
                }
                2->{
                    openIntent(OilCard2TransferActivity::class).putExtra("bean", bean).start()
                }
                else->{
                    openIntent(OilCardTransferActivity::class).putExtra("bean", bean).start()
                }
            }
        }
    }

    fun setOnDefault(on: () -> Unit) {
        onDefault = on
    }

    /**
     * For example, 0.0 gives spec(UNDEFINED, 0, 0f): a zero-size span with no weight. 1.0 gives
     * spec(UNDEFINED, 1, 1f). Below API 21 the params are only reassigned unchanged.
     */
    private fun setLayoutColumnWeight(view: View, value: Double) {
        var layoutParams = view.layoutParams as GridLayout.LayoutParams
        if (Build.VERSION.SDK_INT >= 21) {
            layoutParams.columnSpec =
                GridLayout.spec(GridLayout.UNDEFINED, if (value == 0.0) 0 else 1, value.toFloat())
        }
        // Reassigning layoutParams triggers a new layout pass with the changed column spec.
        view.layoutParams = layoutParams
    }

    private fun getLayoutColumnWeight(view: View): Double {
        return 1.0
    }
}
