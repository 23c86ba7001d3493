/*
 * Header card for one vehicle, made of an icon, a plate view, an owner line and a rated-load line.
 * Each constructor calls initXML, which builds these children in code under string keys. The lazy
 * fields find the children by those same keys, so setData works only after construction has run
 * initXML. setData then fills all four children from a TransCarBean, choosing the icon by vehicle
 * type and formatting the tonnage.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import com.ld.library.bean.TransCarBean
import com.ld.library.view.PlateLargeView
import com.ld.technology.station.R
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity

class TransCarHeaderView : KtFrameLayout {

    private val activity by lazy { context as BaseActivity }

    /**
     * Each key must match a name given in initXML, or the lookup or the cast fails on first use.
     */
    private val imageIcon by lazy { findView("imageIcon") as KtImageView }
    private val plateView by lazy { findView("plateView") as PlateLargeView }
    private val textOwner by lazy { findView("textOwner") as KtTextView }
    private val textWeight by lazy { findView("textWeight") as KtTextView }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initXML()
    }

    fun setData(bean: TransCarBean) {
        // Vehicle types 1, 47, 48 and 49 have their own icon. Any other value falls back to the
        // item_0 icon.
        imageIcon.setImageResource(
            when (bean.vehicleType) {
                1 -> R.mipmap.img_car_type_1
                47 -> R.mipmap.img_car_type_item_47
                48 -> R.mipmap.img_car_type_item_48
                49 -> R.mipmap.img_car_type_item_49
                else -> R.mipmap.img_car_type_item_0
            }
        )
        plateView.setPlate(bean.plateNo, bean.plateColor)
        // Replaces the bare label set in initXML with the label plus the owner.
        textOwner.text = "所有人：${bean.owner}"
        // Whole tonnages are shown without a decimal part
        textWeight.text = "核定载质量：${bean.tonnage.let {
            if (it - it.toLong() == 0.0) "${it.toLong()}" else "$it"
        }}吨"
    }

    /**
     * Children are placed by margins inside the frame. The text column's left margin of 115 clears
     * the icon: 15 margin + 85 width + 15 gap.
     */
    private fun initXML() {
        initUI {
            ui_Image("imageIcon") {
                width = 85
                height = 85
                marginLeft = 15
                marginV = 15
                scaleType = ImageView.ScaleType.FIT_XY
                bg = KtColor.line
                // This icon shows until setData picks one by vehicle type.
                srcRes = R.mipmap.img_car_type_item_47
                corner = 2
            }
            ui_CustomView("plateView") {
                marginTop = 17
                marginLeft = 115
                // The plate view instance is created here and inserted under the "plateView" key.
                loadView { PlateLargeView(context) }
            }
            ui_Text("textOwner") {
                marginLeft = 115
                marginTop = 55
                textSize = 14
                maxLines = 1
                // A long owner name is cut to one line with a trailing ellipsis. The weight line
                // has no such limit.
                ellipsis = TextUtils.TruncateAt.END
                marginRight = 12
                textColor = KtColor.grayDeep
                text = "所有人："
            }
            ui_Text("textWeight") {
                marginLeft = 115
                marginTop = 80
                textSize = 14
                textColor = KtColor.grayDeep
                text = "核定载质量："
            }
        }
    }
}
