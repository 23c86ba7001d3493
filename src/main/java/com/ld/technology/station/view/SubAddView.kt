/*
 * A quantity stepper: a horizontal row with a minus image, a numeric edit field and a plus image,
 * built through the ktui DSL and attached to this layout by every constructor. Each button reads
 * the number in the field, steps it by one and clamps it to min and max, toasting the matching
 * hint if it is non-empty, then writes the result back. Writing the field fires its text listener,
 * which clamps again and reports the value through the callback given to setOnChange.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Edit
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.putText

class SubAddView : KtLinearLayout {

    /**
     * The cast requires the view's context to be a BaseActivity; being lazy, it runs only on first
     * use.
     */
    private val activity by lazy { context as BaseActivity }
    private val edit by lazy { findView("edit") as KtEditText }

    var minHint: String = ""
    var maxHint: String = ""
    var min: Int = 1
    var max: Int = Int.MAX_VALUE

    private var onChange:((value:Int)->Unit)? = null

    var value:Int
        get() {
            // Empty or unparseable text yields 0, not min.
            var number = 0
            try {
                val text = (edit as? TextView)?.text?.trim()?.toString() ?: ""
                number = text.toInt()
            }catch (e:Exception){

            }
            return number
        }
        set(value) {
            val v = value
            // setText fires the field's onText listener, so assigning value also clamps it and
            // notifies onChange.
            edit.setText(v.toString())
        }

    fun setOnChange(initValue:Int,onChange:(value:Int)->Unit){
        // Clearing the callback first stops the initial assignment from reporting initValue back
        // to the caller.
        this.onChange = null
        value = initValue
        this.onChange = onChange
    }

    constructor(context: Context) : super(context) {
        initXML()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML(){
        ui_LinearLayout {
            // 0 is LinearLayout.HORIZONTAL.
            orientation = 0
            bg = ui_Shape{
                color = 0XFFF8FAFB.toInt()
                corner = 2
                strokeColor = 0XFFDDDDDD.toInt()
                strokeWidth = "1"
            }


            ui_Image{
                height = 25
                width = 24
                padding = 6
                isAlphaClick = true
                srcRes = com.ld.technology.station.R.mipmap.icon_black_sub
                onClick {
                    activity.hideSoft()
                    var number = value
                    // With min=1 and the field at 1, 1-1=0 is below min, so it stays 1 and minHint
                    // is shown. The else-if pulls a value already above max down to max.
                    if (number-1 < min){
                        if (minHint.isNotEmpty()){
                            activity.toast(minHint)
                        }
                        number = min
                    }else if (number-1 > max){
                        if (maxHint.isNotEmpty()){
                            activity.toast(maxHint)
                        }
                        number = max
                    }else{
                        --number
                    }
                    value = number

                }
            }
            ui_Edit("edit"){
                minWidth = 50
                height = 25
                paddingH = 6
                layoutGravity = 16
                // 2 is InputType.TYPE_CLASS_NUMBER; 17 and 16 below are Gravity.CENTER and
                // CENTER_VERTICAL.
                inputType = 2
                maxLines = 1
                gravity = 17
                bg = ui_Shape{
                    color = KtColor.white
                    strokeColor = 0XFFDDDDDD.toInt()
                    strokeWidth = "1"
                }
                text = "1"
                textSize = 15

                // Clamp typed input into [min, max]; an empty field reports min
                onText {
                    val length = text.length
                    if (length > 0) {
                        var number = 0
                        try {
                            val input = (this as? TextView)?.text?.trim()?.toString() ?: ""
                            // Text too large for Int fails to parse, stays 0 and is then raised to
                            // min.
                            number = input.toInt()
                        }catch (e:Exception){

                        }
                        when {
                            number < min -> {
                                // putText rewrites the field, refiring this listener, which then
                                // reaches the else branch with the clamped value.
                                putText(min.toString())
                                activity.toast(minHint)
                            }
                            number > max -> {
                                putText(max.toString())
                                activity.toast(maxHint)
                            }
                            else -> {
                                onChange?.invoke(value)
                            }
                        }
                    }else{
                        onChange?.invoke(min)
                    }
                }
            }
            ui_Image{
                height = 25
                width = 24
                padding = 6
                isAlphaClick = true
                srcRes = com.ld.technology.station.R.mipmap.icon_black_add
                onClick {
                    activity.hideSoft()
                    var number = value
                    // With max=5 and the field at 5, 5+1=6 exceeds max, so it stays 5 and maxHint
                    // is shown.
                    if (number+1 < min){
                        if (minHint.isNotEmpty()){
                            activity.toast(minHint)
                        }
                        number = min
                    }else if (number+1 > max){
                        if (maxHint.isNotEmpty()){
                            activity.toast(maxHint)
                        }
                        number = max
                    }else{
                        ++number
                    }
                    value = number
                }
            }

        }.initUI(context,this)

    }

}
