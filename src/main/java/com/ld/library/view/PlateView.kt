/*
 * Renders a plate number as two side-by-side text halves, with the same setPlate logic as
 * PlateLargeView but with taller, bold halves and wider outer padding. initXML runs in every
 * constructor and builds the halves under the ids the lazy lookups expect. setPlate records the
 * number and color code, divides the number between the halves and colors them according to the
 * code. isEmpty and getPlateColor expose what setPlate stored.
 */
package com.ld.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape

class PlateView : KtLinearLayout {
    private var plateColor = 0

    /**
     * Looked up on first access, which only works after initXML has created a child with this id.
     */
    private val textPlateNo1 by lazy { findView<KtTextView>("textPlateNo1") }
    private val textPlateNo2 by lazy { findView<KtTextView>("textPlateNo2") }

    /**
     * Only setPlate writes it, and only with a non-empty value, so once set it never returns to
     * empty.
     */
    var plateNo: String = ""
        private set

    var code = ""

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
        ui_LinearLayout {
            orientation = LinearLayout.HORIZONTAL
            bg = KtColor.alpha
            corner = 2
            // The outer side has 10 of padding and the inner side 3.5, so the two halves sit close
            // together and read as one plate.
            ui_Text("textPlateNo1") {
                height = 30
                gravity = Gravity.CENTER_VERTICAL
                paddingLeft = 10
                paddingRight = 3.5
                textSize = 15
                letterSpacing = 0.06
                bold = true
                textColor = KtColor.alpha
                text = "皖X"
            }
            ui_Text("textPlateNo2") {
                height = 30
                gravity = Gravity.CENTER_VERTICAL
                paddingLeft = 3.5
                paddingRight = 10
                textSize = 15
                letterSpacing = 0.06
                bold = true
                textColor = KtColor.alpha
                text = "XXXXX"
            }
        }.initUI(context, this)
    }

    fun getPlateColor(): Int {
        return plateColor
    }

    fun setPlate(plateNo: String, plateColor: Int) {
        // Returning here keeps the previous plate, color code and display unchanged, so an empty
        // number can't clear the view.
        if (plateNo.isEmpty()) {
            return
        }
        this.plateNo = plateNo
        this.plateColor = plateColor
        // Above two characters the number is split, for example "AB12345" into "AB" and "12345";
        // a shorter number stands whole in the first half.
        if (plateNo.length > 2) {
            textPlateNo1.setText(plateNo.substring(0, 2))
            textPlateNo2.setText(plateNo.substring(2, plateNo.length))
        } else {
            textPlateNo1.setText(plateNo)
            textPlateNo2.setText("")
        }
        // Text color goes back to the default on every call; without this, switching from the
        // fallback branch to code 1, 3 or 4 would leave white text.
        textPlateNo1.setTextColor(KtColor.text)
        textPlateNo2.setTextColor(KtColor.text)
        // Codes 1, 3 and 4 are matched explicitly; every other value, including the default 0,
        // falls to the last branch.
        when (plateColor) {
            //黄牌
            1 -> {
                textPlateNo1.setBackgroundColor(0xffffd557.toInt())
                textPlateNo2.setBackgroundColor(0xffffd557.toInt())
            }
            //渐变绿牌
            3 -> {
                val shape = ui_Shape {
                    colors = arrayOf(0xffeffaf3.toInt(), 0xff49d889.toInt())
                    gradientAngle = -90
                }
                // Each half gets its own drawable of the gradient instead of one gradient across
                // the whole plate.
                textPlateNo1.background = shape.createDrawable()
                textPlateNo2.background = shape.createDrawable()
            }
            //黄绿双拼牌
            4 -> {
                // This code is the only one that gives the two halves different backgrounds.
                textPlateNo1.setBackgroundColor(0xffffd557.toInt())
                textPlateNo2.setBackgroundColor(0xff49de8b.toInt())
            }
            //蓝底白字
            else -> {
                textPlateNo1.setTextColor(KtColor.white)
                textPlateNo2.setTextColor(KtColor.white)
                textPlateNo1.setBackgroundColor(0xff1a71ff.toInt())
                textPlateNo2.setBackgroundColor(0xff1a71ff.toInt())
            }
        }
    }

    /**
     * Depends solely on plateNo, so it is true only before the first successful setPlate.
     */
    val isEmpty: Boolean
        get() = plateNo.isEmpty()
}
