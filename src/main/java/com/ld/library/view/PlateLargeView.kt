/*
 * Shows a vehicle plate number as two adjacent text halves on a horizontal layout built with the
 * ktui DSL. Every constructor runs initXML, which creates both halves under the ids that the lazy
 * lookups search for, so they exist before setPlate touches them. setPlate stores the number and
 * color code, splits the number across the halves and picks text and background colors from the
 * code. getPlateColor and isEmpty read that stored state back.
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

class PlateLargeView : KtLinearLayout {
    private var plateColor = 0

    /**
     * Resolved by id on first use, so the id must match the one given to ui_Text in initXML.
     */
    private val textPlateNo1 by lazy { findView<KtTextView>("textPlateNo1") }
    private val textPlateNo2 by lazy { findView<KtTextView>("textPlateNo2") }

    /**
     * Stays empty until the first setPlate with a non-empty number, and setPlate can never make it
     * empty again, so isEmpty then stays false.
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
            // The text color and placeholder text set here last only until setPlate, which
            // overwrites text, text color and background on every call.
            ui_Text("textPlateNo1") {
                height = 26
                gravity = Gravity.CENTER_VERTICAL
                paddingLeft = 3
                paddingRight = 2.5
                textSize = 17
                letterSpacing = 0.5
                textColor = KtColor.alpha
                text = "皖X"
            }
            ui_Text("textPlateNo2") {
                height = 26
                gravity = Gravity.CENTER_VERTICAL
                paddingLeft = 2.5
                paddingRight = 3
                textSize = 17
                letterSpacing = 0.5
                textColor = KtColor.alpha
                text = "XXXXX"
            }
        }.initUI(context, this)
    }

    fun getPlateColor(): Int {
        return plateColor
    }

    fun setPlate(plateNo: String, plateColor: Int) {
        // An empty number leaves the stored number, the color code and both halves exactly as they
        // were.
        if (plateNo.isEmpty()) {
            return
        }
        this.plateNo = plateNo
        this.plateColor = plateColor
        // For example, "AB12345" shows "AB" and "12345"; a number of two characters or fewer
        // stands whole in the first half.
        if (plateNo.length > 2) {
            textPlateNo1.setText(plateNo.substring(0, 2))
            textPlateNo2.setText(plateNo.substring(2, plateNo.length))
        } else {
            textPlateNo1.setText(plateNo)
            textPlateNo2.setText("")
        }
        // Resetting to the default text color first stops a plate that was shown earlier with
        // white text from keeping it, since only the fallback branch sets white again.
        textPlateNo1.setTextColor(KtColor.text)
        textPlateNo2.setTextColor(KtColor.text)
        // Any code other than 1, 3 and 4 takes the fallback branch, including the initial 0 and 2.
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
                // Each half gets its own drawable built from the same shape, so the gradient
                // repeats per half rather than running across the whole plate.
                textPlateNo1.background = shape.createDrawable()
                textPlateNo2.background = shape.createDrawable()
            }
            //黄绿双拼牌
            4 -> {
                // The halves get different backgrounds here, while codes 1 and 3 and the fallback
                // give both halves the same one.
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
     * Reflects only the stored number, not what the halves currently display.
     */
    val isEmpty: Boolean
        get() = plateNo.isEmpty()
}
