/*
 * Fills a vehicle list-item header from a CarBean: an icon chosen by vehicle type, a single plate
 * text styled by colour code, descriptive and owner texts, and two expiry lines. The expiry lines
 * go to the setValidateDate extension, which picks wording and colour from a date string and a day
 * count. All children come from the layout that each constructor inflates.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.bean.CarBean
import com.lorsator.ktui.util.KtColor

class CarItemHeadView : FrameLayout {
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

    private fun initXML() {
        inflate(context, R.layout.view_car_item_head, this)
    }

    fun setData(bean: CarBean) {
        val plateNo = bean.plateNo
        val plateColor = bean.plateColor
        val vehicleTypeID = bean.vehicleTypeID

        // Only types 1, 47, 48 and 49 have their own icons, and any other id falls back to the
        // generic item icon.
        when (vehicleTypeID) {
            1 -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.img_car_type_1)
            47 -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.img_car_type_item_47)
            48 -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.img_car_type_item_48)
            49 -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.img_car_type_item_49)
            else -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.img_car_type_item_0)
        }


        // The plate is split after its second character with one space, so "AB12345" shows as "AB
        // 12345". Shorter plates clear the text, so no earlier plate remains.
        if (plateNo.length > 2) {
            findViewById<TextView>(R.id.textPlateNo).text =
                "${plateNo.substring(0, 2)} ${plateNo.substring(2)}"
        } else {
            findViewById<TextView>(R.id.textPlateNo).text = ""
        }

        // The default text colour is restored first because only the fallback branch switches to
        // white.
        findViewById<TextView>(R.id.textPlateNo).setTextColor(KtColor.text)
        when (plateColor) {
            1 -> findViewById<TextView>(R.id.textPlateNo).setBackgroundColor(0xffFFD557.toInt())
            3 -> findViewById<TextView>(R.id.textPlateNo).setBackgroundResource(R.drawable.shape_plate_bg_3)
            4 -> findViewById<TextView>(R.id.textPlateNo).setBackgroundResource(R.drawable.shape_plate_bg_4)
            else -> {
                findViewById<TextView>(R.id.textPlateNo).setTextColor(KtColor.white)
                findViewById<TextView>(R.id.textPlateNo).setBackgroundColor(0xff1A71FF.toInt())
            }
        }

        // Use character and oil type are joined with no separator.
        findViewById<TextView>(R.id.textName).text =
            "${bean.useCharacter}${bean.oilTypeString}"
        findViewById<TextView>(R.id.textOwner).text = bean.owner
        findViewById<TextView>(R.id.textRealOwner).text = bean.realOwner
        findViewById<TextView>(R.id.textLocation).text = bean.locationStatusStr

        findViewById<TextView>(R.id.textValidate1).setValidateDate(
            bean.expirationDate,
            bean.inspectionDays
        )

        findViewById<TextView>(R.id.textValidate2).setValidateDate(
            bean.insuranceDate,
            bean.insuranceDays
        )
    }
}
