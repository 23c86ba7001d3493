/*
 * Builds a vehicle header from a JSON object, with a type icon, an owner line and a two-part
 * number plate styled by a colour code. After any constructor inflates the layout, setData reads
 * four keys, picks the icon through CarBean.getIconRes and then colours the plate. The text colour
 * is reset before the colour branch, so the white text set by the fallback branch does not carry
 * over into a later call.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ld.item_car.R
import com.ld.library.bean.CarBean
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import org.json.JSONObject

class CarHeadView : FrameLayout {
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
        inflate(context, R.layout.view_car_head, this)
    }

    fun setData(data: JSONObject) {
        val plateNo = data.gotString("plateNo")
        val plateColor = data.gotInt("plateColor")
        val vehicleTypeID = data.gotInt("vehicleTypeID")
        val owner = data.gotString("owner")
        val iconRes = CarBean.getIconRes(vehicleTypeID)
        findViewById<KtImageView>(R.id.imageIcon).setImageResource(iconRes)
        // An empty owner shows a fixed placeholder after the label instead of a blank.
        findViewById<TextView>(R.id.textOwner).text =
            "所有人：${if (owner.isEmpty()) "无" else owner}"


        findViewById<KtLinearLayout>(R.id.viewPlateNo).visibility = View.VISIBLE
        // The first two characters go to the first box and the rest go to the second, each spaced
        // out, so "AB1234" becomes "A B" and "1 2 3 4". A plate of two characters or fewer leaves
        // both texts as they were.
        if (plateNo.length > 2) {
            findViewById<TextView>(R.id.textPlateNo1).text =
                plateNo.substring(0, 2).toCharArray().joinToString(" ")
            findViewById<TextView>(R.id.textPlateNo2).text =
                plateNo.substring(2).toCharArray().joinToString(" ")
        }

        findViewById<TextView>(R.id.textPlateNo1).setTextColor(KtColor.text)
        findViewById<TextView>(R.id.textPlateNo2).setTextColor(KtColor.text)

        // Codes 1, 3 and 4 keep the default text colour with fixed or gradient backgrounds, and
        // code 4 gives the two boxes different colours. Every other code uses white text on a
        // single fixed colour.
        when (plateColor) {
            1 -> {
                findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xffFFD557.toInt())
                findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xffFFD557.toInt())
            }
            3 -> {
                // One gradient shape is described, and each box gets its own drawable from it.
                val shape = ui_Shape {
                    colors = arrayOf(0xffEFFAF3.toInt(), 0xff49D889.toInt())
                    gradientAngle = -90
                }
                findViewById<TextView>(R.id.textPlateNo1).background = shape.createDrawable()
                findViewById<TextView>(R.id.textPlateNo2).background = shape.createDrawable()
            }
            4 -> {
                findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xffFFD557.toInt())
                findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xff49DE8B.toInt())
            }
            else -> {
                findViewById<TextView>(R.id.textPlateNo1).setTextColor(KtColor.white)
                findViewById<TextView>(R.id.textPlateNo2).setTextColor(KtColor.white)
                findViewById<TextView>(R.id.textPlateNo1).setBackgroundColor(0xff1A71FF.toInt())
                findViewById<TextView>(R.id.textPlateNo2).setBackgroundColor(0xff1A71FF.toInt())
            }
        }
    }
}
