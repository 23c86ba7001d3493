/*
 * Renders a ship list-item header from either of two bean types. Each type has its own overload,
 * and both write the same icon, name, owner, tonnage and identification fields into a shared
 * inflated layout. The overloads differ mainly in how they format tonnage: one takes a ready
 * string and the other takes a number.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.bean.Car3Bean
import com.ld.library.bean.TransCar3Bean

class Car3ItemHeadView : FrameLayout {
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
        inflate(context, R.layout.view_car3_item_head, this)
    }

    fun setData(bean: Car3Bean) {
        findViewById<ImageView>(R.id.imageIcon).setImageResource(
            when (bean.shipBookStatus) {
                0 -> R.mipmap.img_car3_sample_def
                else -> R.mipmap.img_car3_sample
            }
        )

        findViewById<TextView>(R.id.textName).text = bean.shipName
        findViewById<TextView>(R.id.textOwner).text = "所有人：${bean.owner}"
        // An empty tonnage string leaves only the label; otherwise the unit is appended, so "300"
        // shows as the label, then 300, then the unit.
        findViewById<TextView>(R.id.textGrossTonnage).text = "总吨位：${
            if (bean.grossTonnage.isEmpty()) {
                ""
            } else {
                "${bean.grossTonnage}吨"
            }
        }"
        findViewById<TextView>(R.id.textAirlineSegment).text = "船舶识别号：${bean.imo}"
    }

    fun setData(bean: TransCar3Bean) {
        findViewById<ImageView>(R.id.imageIcon).setImageResource(
            when (bean.shipBookStatus) {
                0 -> R.mipmap.img_car3_sample_def
                else -> R.mipmap.img_car3_sample
            }
        )

        findViewById<TextView>(R.id.textName).text = bean.shipName
        findViewById<TextView>(R.id.textOwner).text = "所有人：${bean.owner}"
        // Zero tonnage shows only the label. A whole value drops its fraction, so 1200.0 prints as
        // 1200 with the unit, while 1200.5 prints unchanged.
        findViewById<TextView>(R.id.textGrossTonnage).text =
            "总吨位：${if (bean.tonnage != 0.0) "${if (bean.tonnage - bean.tonnage.toLong() == 0.0) "${bean.tonnage.toLong()}" else bean.tonnage}吨" else ""}"
        findViewById<TextView>(R.id.textAirlineSegment).text = "船舶识别号：${bean.imo}"
    }
}
