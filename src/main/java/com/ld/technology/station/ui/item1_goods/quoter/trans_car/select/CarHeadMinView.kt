/*
 * Draws a fixed 100 by 115 vehicle card, with a car-type picture filling the top and a
 * plate-number strip beneath it. SelectTransCarActivity embeds one in every list row and calls
 * setData for each item. setData swaps the picture by vehicleTypeID, puts a space after the first
 * two plate characters, and recolours the strip by plateColor.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import com.ld.technology.station.R
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity

class CarHeadMinView : KtLinearLayout {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private val activity by lazy { context as BaseActivity }
    /**
     * Found by the name given in initXML, so it resolves only after the constructor has built the
     * layout.
     */
    val imageIcon by lazy { findView("imageIcon") as KtImageView }
    val textPlateNo by lazy { findView("textPlateNo") as KtTextView }

    private fun initXML() {
        initUI {
            width = 100
            height = 115
            bg = KtColor.bg
            corner = 4

            ui_Image("imageIcon") {
                // A height of 0 with weight 1 lets the picture take whatever height the 30-high
                // plate strip leaves.
                width = -1
                height = 0
                weight = 1.0
                scaleType = ImageView.ScaleType.FIT_XY
                srcRes = R.mipmap.img_car_type_item_0
            }

            ui_Text("textPlateNo") {
                width = -1
                height = 30
                textSize = 15
                bold = true
                letterSpacing = 0.06
                gravity = Gravity.CENTER
                bgRes = R.drawable.shape_plate_bg_4
                text = "苏B HF8233"
            }
        }
    }

    fun setData(bean: SelectTransCarActivity.Bean) {
        val plateNo = bean.plateNo
        val plateColor = bean.plateColor
        // Only IDs 1, 47, 48 and 49 have their own picture; any other value, including the default
        // 0, falls back to the generic one.
        when (bean.vehicleTypeID) {
            1 -> imageIcon.setImageResource(R.mipmap.img_car_type_1)
            47 -> imageIcon.setImageResource(R.mipmap.img_car_type_item_47)
            48 -> imageIcon.setImageResource(R.mipmap.img_car_type_item_48)
            49 -> imageIcon.setImageResource(R.mipmap.img_car_type_item_49)
            else -> imageIcon.setImageResource(R.mipmap.img_car_type_item_0)
        }
        // Inserts a space after the first two characters, so a plateNo of AB12345 becomes AB
        // 12345; two characters or fewer leave the strip empty.
        if (plateNo.length > 2) {
            textPlateNo.text = plateNo.substring(0, 2) + " " + plateNo.substring(2, plateNo.length)
        } else {
            textPlateNo.text = ""
        }
        // Reset on every call because only the default branch below switches the text to white;
        // without this reset, a reused card would keep white text over a yellow or drawable
        // background.
        textPlateNo.setTextColor(KtColor.text)
        when (plateColor) {
            1 -> {//黄色
                textPlateNo.setBackgroundColor(0xFFFFD557.toInt())
            }
            3 -> {
                textPlateNo.setBackgroundResource(R.drawable.shape_plate_bg_3)
            }
            4 -> {
                textPlateNo.setBackgroundResource(R.drawable.shape_plate_bg_4)
            }
            else -> {//默认蓝色
                textPlateNo.setTextColor(KtColor.white)
                textPlateNo.setBackgroundColor(0xFF1A71FF.toInt())
            }
        }
    }

}
