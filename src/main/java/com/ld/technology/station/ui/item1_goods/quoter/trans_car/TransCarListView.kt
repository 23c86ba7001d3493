package com.ld.technology.station.ui.item1_goods.quoter.trans_car

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import com.ld.library.bean.TransCarBean
import com.ld.technology.station.R
import com.ld.technology.station.ui.item1_goods.quoter.trans_car.select.selectTransCar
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

class TransCarListView : KtLinearListView<TransCarBean> {

    /**
     * Every constructor calls initXML, so the list is built however the view is created, in code
     * or from XML.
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
     * The cast runs lazily, on the first click, so this view must be created with a BaseActivity
     * context or that click throws ClassCastException.
     */
    private val activity:BaseActivity by lazy {
        context as BaseActivity
    }

    //初始化UI
    private fun initXML() {
        // The list is built here and attached to this view by initUI at the end.
        ui_LinearList<TransCarBean> {
            paddingTop = 12
            itemUI {
                width = -1
                //宽度(-1) 等同于 MATCH_PARENT
                marginH = 15
                marginBottom = 12
                bgRes = R.drawable.shape_white_corner5
                ui_LinearLayout("viewItem"){
                    width = -1
                    //设置 分割线   setDividerPadding为分割线两边填充
                    divider = KtShape.line
                    dividerPadding = 15
                    //条目点击透明效果  在下面点击监听中 点击的对象是viewItem
                    isAlphaClick = true
                    ui_LinearLayout {
                        width = -1
                        height = 70
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        ui_Image {
                            width = 32
                            height = 32
                            marginLeft = 15
                            srcRes = R.mipmap.icon_trans_car_head
                        }
                        ui_LinearLayout {
                            width = 0
                            weight = 1.0
                            marginLeft = 12
                            //创建  名称
                            ui_Text("textName") {
                                textSize = 16
                                bold = true
                                // The sample texts in this layout are overwritten for every row in
                                // itemConvert.
                                text = "9.6m车辆2"
                            }
                            //创建  价格
                            ui_Text("textPrice") {
                                textSize = 14
                                marginTop = 4
                                text = "竞价  5.4元/吨"
                            }
                        }
                        //创建 添加、修改 按钮
                        ui_Text("textAction") {
                            marginLeft = 5.5
                            textSize = 15
                            textColor = KtColor.main
                            text = "选择"
                            marginRight = 15
                        }
                    }
                    //车辆信息区域
                    ui_LinearLayout("viewCar") {
                        width = -1
                        paddingBottom = 15
                        //头部为自定义控件 TransCarHeaderView
                        ui_CustomView("headerView") {
                            width = -1
                            loadView { TransCarHeaderView(context) }
                        }
                        ui_View {
                            width = -1; height = "1"; marginH = 15; marginTop = 8; bg = KtColor.line
                        }
                        ui_Text("textDriver") {
                            marginLeft = 15
                            marginTop = 16
                            textSize = 15
                            labelTitleColor = KtColor.grayDeep
                            labelTitle = "承运司机："
                            labelText = "李某某 10000000000"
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
            itemConvert { i, bean ->
                val itemView = this
                val viewItem = itemView.findView<View>("viewItem")
                val viewCar = itemView.findView<View>("viewCar")
                val textName = itemView.findView<KtTextView>("textName")
                val textPrice = itemView.findView<KtTextView>("textPrice")
                val textAction = itemView.findView<KtTextView>("textAction")
                val headerView = itemView.findView<TransCarHeaderView>("headerView")
                val textDriver = itemView.findView<KtTextView>("textDriver")
                val textAccount = itemView.findView<KtTextView>("textAccount")

                textName.text = bean.title
                // The text is parsed as HTML, so tags in these fields are rendered, not shown as
                // text. The price goes through c with a red hex before parsing.
                textPrice.text = HtmlCompat.fromHtml("${bean.inOffer} ${bean.price.c("#ff0000")}${bean.unit}", HtmlCompat.FROM_HTML_MODE_LEGACY)
                // An empty id marks a row with no car yet: it shows "添加" and hides the car block.
                // Both branches set the label and the visibility, so a row's look depends only on
                // its bean.
                if (bean.id.isEmpty()) {
                    textAction.text = "添加"
                    viewCar.visibility = View.GONE
                } else {
                    textAction.text = "修改"
                    viewCar.visibility = View.VISIBLE
                }
                // The header is filled even when viewCar is hidden, so it is already current if
                // the block is shown again.
                headerView.setData(bean)

                textDriver.labelText = "${bean.carriageDriver} ${bean.mobilePhone}"
                textAccount.labelText = bean.collectionNo

                viewItem.setDelayClickListener{
                    // With no id yet, a vehicle must be picked first; the detail screen then gets
                    // both the bean and the chosen vehicle's id as "vehicleID". Otherwise only the
                    // bean is passed.
                    if(bean.id.isEmpty()) {
                        activity.selectTransCar {
                            //传递 车辆ID  vehicleID
                            itemView.openIntent(TransCarDetailActivity::class)
                                .putExtra("bean", bean)
                                .putExtra("vehicleID", it.id)
                                .start()
                        }
                    }else{
                        itemView.openIntent(TransCarDetailActivity::class)
                            .putExtra("bean", bean)
                            .start()
                    }
                }

            }
        }.initUI(context,this)
    }
}
