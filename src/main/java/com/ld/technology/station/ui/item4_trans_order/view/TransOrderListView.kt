/*
 * Shows transport orders as a scrolling list of cards. Each row is built from the declarative
 * template in listItemUI, and listItemConvert then fills it from a TransOrderBean. listItemConvert
 * finds the row's child views by the string tags given in the template, so every tag must match on
 * both sides. All three constructors run initXML, which sets the list's size and padding and wires
 * the template and converter together. Tapping a row opens TransOrderInfoActivity with the order's
 * id.
 */
package com.ld.technology.station.ui.item4_trans_order.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.ld.library.view.PlateView
import com.ld.technology.station.R
import com.ld.technology.station.bean.TransOrderBean
import com.ld.technology.station.ui.item4_trans_order.TransOrderInfoActivity
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_GridLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener

class TransOrderListView : KtListView<TransOrderBean> {

    /**
     * The cast runs on first access only, so a context that is not a BaseActivity fails there
     * rather than at construction.
     */
    private val activity by lazy { context as BaseActivity }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
        initUI {
            width=-1
            height=-1
            scrollbars = 1
            listPaddingTop=12

            // Property initializers run before the body of each secondary constructor, so
            // listItemUI has already been built when initXML assigns it here.
            itemUI=listItemUI
            // The lambda's receiver is the row's KtFrameLayout, so listItemConvert, an extension
            // on that type, binds the views of that row. The first argument is ignored.
            itemConvert{ _, i, bean ->
                listItemConvert(i, bean)
            }
        }
    }

    //初始化Item
    private val listItemUI=ui_FrameLayout{
        width=-1
        isAlphaClick=true

        ui_LinearLayout{
            width=-1
            marginH=15
            marginBottom=12
            bgRes=R.drawable.shape_white_corner5

            //订单编号及状态
            ui_LinearLayout{
                width=-1
                height=45
                gravity= Gravity.CENTER_VERTICAL
                orientation= LinearLayout.HORIZONTAL

                ui_Text("textCode"){
                    width=0
                    weight=1.0
                    textSize=14
                    marginLeft=15
                    text="运单编号：202303261586816111"
                }

                ui_Text("textStatus"){
                    textSize=14
                    marginRight=15
                    marginLeft=10
                    textColor=KtColor.main
                    text="状态"
                }
            }

            //车型、车牌、司机
            ui_GridLayout{
                width=-1
                columnCount=2
                padding=15
                marginH=15
                bg=0xFFF5F7FB.toInt()
                corner=5

                ui_Text("textLen"){
                    width=0
                    layoutColumnWeight=1.0
                    textSize=14
                    text="9.6m车"
                }

                ui_Text{
                    width=0
                    layoutColumnWeight=1.0
                    textSize=14
                    text="承运司机"
                }

                // The hint text and the PlateView share this frame and are both centred
                // vertically, so they overlap in the same cell.
                ui_FrameLayout{
                    width=0
                    marginTop=6
                    layoutColumnWeight=1.0

                    ui_Text{
                        layoutGravity=Gravity.CENTER_VERTICAL
                        textSize=17
                        hint="待指派"
                    }

                    ui_CustomView("plateView") {
                        layoutGravity=Gravity.CENTER_VERTICAL
                        loadView { PlateView(context) }
                    }
                }

                ui_Text("textDriver"){
                    width=0
                    marginTop=6
                    layoutColumnWeight=1.0
                    textSize=17
                    bold=true
                    hint="待指派"
                    text="徐某某"
                }

            }

            //联系人
            ui_LinearLayout{
                width=-1
                marginTop=15
                marginLeft=15
                gravity= Gravity.CENTER_VERTICAL
                orientation= LinearLayout.HORIZONTAL

                ui_Text{
                    textSize=14
                    textColor=KtColor.grayDeep
                    text="报价人："
                }

                ui_Text("textUser") {
                    marginLeft = 2
                    textSize = 14
                    text="卡卡西"
                }

                ui_Text("textPhone") {
                    textSize = 14
                    marginLeft = 5
                    textColor = KtColor.gray
                    text="13000000000"
                }

            }

            //运费
            ui_LinearLayout{
                width=-1
                marginTop=8
                marginBottom=16
                marginLeft=15
                // 16 equals Gravity.CENTER_VERTICAL, the same value the sibling rows spell out by
                // name.
                gravity=16
                orientation= LinearLayout.HORIZONTAL

                ui_Text("textPriceType"){
                    textSize=14
                    textColor=KtColor.grayDeep
                    text="一口价："
                }

                ui_Text("textPrice") {
                    marginLeft = 2
                    textSize = 17
                    marginBottom="1"
                    bold=true
                    textColor = KtColor.red
                    text="5000"
                }

                // With zero width and weight 1, the unit text takes the leftover width, which
                // pushes the "查看详情" arrow link to the right edge.
                ui_Text("textUnit") {
                    width = 0
                    weight = 1.0
                    textSize = 14
                    marginLeft=1
                    textColor = KtColor.gray
                    text="元/车"
                }


                ui_Text{
                    textSize=14
                    text="查看详情"
                    textColor= KtColor.gray
                    marginRight=15
                    layoutGravity=Gravity.RIGHT
                    imageWidth=12
                    imageHeight=12
                    imagePadding=6
                    imageDirect="right"
                    imageRes=R.mipmap.kt_arrow_right_black
                }

            }

        }

    }

    /**
     * Looks up every tagged view again on each bind and overwrites its text. A tag that is missing
     * from the template would fail here.
     */
    private fun KtFrameLayout.listItemConvert(i: Int, bean: TransOrderBean) {

        val textCode=findView<KtTextView>("textCode")
        val textStatus=findView<KtTextView>("textStatus")
        val textLen=findView<KtTextView>("textLen")
        val plateView=findView<PlateView>("plateView")
        val textDriver=findView<KtTextView>("textDriver")
        val textUser=findView<KtTextView>("textUser")
        val textPhone=findView<KtTextView>("textPhone")
        val textPriceType=findView<KtTextView>("textPriceType")
        val textPrice=findView<KtTextView>("textPrice")
        val textUnit=findView<KtTextView>("textUnit")

        //设置运单编号
        textCode.text="运单编号：${bean.sysTranNum}"

        //设置状态
        textStatus.text=bean.statusTxt
        // statusColor is passed as a color int, so each status can have its own text color.
        textStatus.setTextColor(bean.statusColor)

        //设置长度
        val len=bean.vehicleType
        // Whole numbers drop their decimal part: 13.0 gives "13m车", while 9.6 minus 9 leaves 0.6,
        // so it stays "9.6m车".
        textLen.text="${if(len-len.toLong()==0.0) len.toLong() else len?:""}m车"

        //设置车牌
        plateView.setPlate(bean.plateNo, bean.colorType)

        //指派司机
        textDriver.text=bean.driverName

        //联系人
        textUser.text=bean.name
        var phone=bean.mobilePhone
        try {
            // Masks the middle digits: "13012345678" becomes "130" + "****" + "5678". A number
            // shorter than seven characters makes substring throw, the exception is swallowed, and
            // the number is shown unmasked. A seven-character number keeps only its first three
            // characters plus the stars.
            phone=phone.substring(0,3)+"****"+phone.substring(7)
        }catch (e:Exception){}
        textPhone.text=phone

        //运费
        textPriceType.text="${bean.quotationMethodStr}："
        // The same whole-number rule applies: 5000.0 is shown as "5000" and 4999.5 as "4999.5".
        val price=bean.amount
        textPrice.text="${if(price-price.toLong()==0.0) price.toLong() else price?:""}"
        textUnit.text=bean.unitTypeTitle


        // The listener is set again on every bind, so the click captures the bean bound right now,
        // and its id reaches the detail screen as the "id" extra.
        setDelayClickListener {
            openIntent(TransOrderInfoActivity::class)
                    .putExtra("id",bean.id)
                    .start()
        }

    }


}
