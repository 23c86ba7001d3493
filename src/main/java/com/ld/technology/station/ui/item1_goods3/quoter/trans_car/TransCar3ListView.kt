/*
 * Shows a vertical list of cards, one per TransCar3Bean, and binds each bean's fields into its
 * card. Every constructor calls initXML, which describes the card layout once in itemUI and the
 * per-bean binding in itemConvert, then attaches both to this view through initUI. Binding finds
 * its views by the string keys set in the layout, so a key in itemUI and its findView call must
 * match exactly. Tapping a card opens TransCar3DetailActivity, and a bean with an empty id first
 * goes through selectTransCar3.
 */
package com.ld.technology.station.ui.item1_goods3.quoter.trans_car

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat
import com.ld.item_car.view.Car3ItemHeadView
import com.ld.library.bean.TransCar3Bean
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods3.quoter.trans_car.select.selectTransCar3
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.custom.KtLinearListView
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_LinearList
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtShape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_java.c
import com.lorsator.mvp.ext_view.setDelayClickListener

class TransCar3ListView : KtLinearListView<TransCar3Bean> {

    /**
     * The cast runs only on first use, which is a click on a card with an empty id, and it throws
     * ClassCastException if the hosting context is not a BaseActivity.
     */
    private val activity by lazy { context as BaseActivity }

    /**
     * All three constructors call initXML, so the list is built whether the view is created in
     * code or inflated from XML with attributes.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }


    /**
     * The holder is fully configured with itemUI and itemConvert before initUI runs at the end.
     */
    private fun initXML() {
        val holder = ui_LinearList<TransCar3Bean> {
            paddingTop = 12
            itemUI {
                width = -1
                marginH = 15
                marginBottom = 12
                bgRes = R.drawable.shape_white_corner5
                // This container is the card's click target, found by its key in itemConvert, and
                // the divider separates the summary row from the viewCar section.
                ui_LinearLayout("viewItem") {
                    width = -1
                    divider = KtShape.line
                    dividerPadding = 15
                    isAlphaClick = true
                    ui_LinearLayout {
                        width = -1
                        height = 70
                        orientation = LinearLayoutCompat.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        ui_Image {
                            width = 32
                            height = 32
                            marginLeft = 15
                            srcRes = R.mipmap.icon_trans_car3_head
                        }
                        ui_LinearLayout {
                            // A width of 0 with weight 1 lets this column take all space left
                            // between the icon and textAction, which pushes the action text to the
                            // right edge.
                            width = 0
                            weight = 1.0
                            marginLeft = 12
                            ui_Text("textName") {
                                textSize = 16
                                bold = true
                                text = "XX船2"
                            }
                            ui_Text("textPrice") {
                                textSize = 14
                                marginTop = 4
                                text = "竞价  5.4元/吨"
                            }
                        }
                        ui_Text("textAction") {
                            marginLeft = 5.5
                            textSize = 15
                            textColor = KtColor.main
                            text = "选择"
                            marginRight = 15
                        }
                    }
                    // This section shows the ship details and is visible only for beans with a
                    // non-empty id.
                    ui_LinearLayout("viewCar") {
                        width = -1
                        paddingBottom = 15
                        // The custom view wraps a Car3ItemHeadView built by loadView, and
                        // itemConvert fills it through setData.
                        ui_CustomView("headerView") {
                            width = -1
                            margin = 15
                            loadView { Car3ItemHeadView(context) }
                        }
                        ui_View {
                            width = -1
                            height = "1"
                            marginH = 15
                            bg = KtColor.line
                        }
                        ui_Text("textDriver") {
                            marginLeft = 15
                            marginTop = 16
                            textSize = 15
                            labelTitleColor = KtColor.grayDeep
                            labelTitle = "承运船长："
                            labelText = "张三 13000000000"
                        }
                        ui_Text("textAccount") {
                            marginLeft = 15
                            marginTop = 12
                            textSize = 15
                            labelTitleColor = KtColor.grayDeep
                            labelTitle = "收款账户："
                            labelText = "000000000000000000"
                        }
                    }
                }
            }
            // Runs for each bean and looks up every keyed view again, so each field is overwritten
            // from the bean rather than kept from the layout.
            itemConvert { position, bean ->
                val viewItem = findView<View>("viewItem")
                val viewCar = findView<View>("viewCar")
                val textName = findView<KtTextView>("textName")
                val textPrice = findView<KtTextView>("textPrice")
                val textAction = findView<KtTextView>("textAction")
                val headerView = findView<Car3ItemHeadView>("headerView")
                val textDriver = findView<KtTextView>("textDriver")
                val textAccount = findView<KtTextView>("textAccount")
                textName.text = bean.title
                // The string is parsed by HtmlCompat.fromHtml with flag 0, so any markup that c
                // produces around the price takes effect between inOffer and unit.
                textPrice.text = HtmlCompat.fromHtml("${bean.inOffer} ${bean.price.c("#ff0000")}${bean.unit}", 0)
                // An empty id selects the first action label and collapses viewCar with GONE, so
                // it takes no space. Any other id selects the second label and shows the section.
                if (bean.id.isEmpty()) {
                    textAction.text = "添加"
                    viewCar.visibility = View.GONE
                } else {
                    textAction.text = "修改"
                    viewCar.visibility = View.VISIBLE
                }
                // The header, driver and account are bound even when viewCar is hidden.
                headerView.setData(bean)
                textDriver.labelText = "${bean.carriageUser} ${bean.carriageUserPhone}"
                textAccount.labelText = bean.collectionNo
                viewItem.setDelayClickListener {
                    // An item without an id has no ship yet: pick one first, then open the detail with it
                    if (bean.id.isEmpty()) {
                        // The selection callback receives the chosen item as it, and its id
                        // travels as the "shipID" extra alongside the bean.
                        activity.selectTransCar3 {
                            openIntent(this, TransCar3DetailActivity::class).putExtra("bean", bean)
                                .putExtra("shipID", it.id).start()
                        }
                    } else {
                        // A bean that already has an id opens the detail with only the "bean"
                        // extra and no "shipID".
                        openIntent(this, TransCar3DetailActivity::class).putExtra("bean", bean).start()
                    }
                }
            }
        }
        // Attaches the described layout and binding to this view using the view's own context.
        holder.initUI(context, this)
    }


}
