/*
 * Draws a four-step progress tab strip from a JSON object and reports which step the user picks.
 * setData reads the current step index, the step list and the per-step records. It marks steps
 * past the current one as unhandled, binds each of the four tabs to its step and then selects the
 * first tab. select recolours every step's text and line from its handled state and whether it is
 * the chosen step, then passes the chosen step to the listener set through setOnSelect.
 */
package com.ld.item_oil.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.item_oil.R
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.util.KtColor
import org.json.JSONObject

class TransferApplyTabView : FrameLayout {
    /**
     * Stays null until setOnSelect is called, so a selection made before that reaches no one.
     */
    private var onSelect: ((ApplyTabBean) -> Unit)? = null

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
        // Attaches the layout to this view, which the findViewById lookups in setData depend on.
        inflate(context, R.layout.view_transfer_apply, this)
    }

    /**
     * Replaced on each setData call; select iterates whatever list was loaded last.
     */
    private var list = arrayListOf<ApplyTabBean>()
    fun setData(json: JSONObject) {
        var stepIndex = json.gotInt("setupIndex")
        list = json.gotArray("handleSetupData").toList()
        var recordData = json.gotArray("recordData")
        // Steps after the current one are shown as not yet handled
        list.forEach {
            if (it.handelType > stepIndex) {
                it.handleSuccess = 0
            }
        }
        // Any other step count leaves the tabs unbound and nothing selected.
        if (list.size == 4) {
            var one = list[0]
            // Only steps with a positive handleSuccess open on click.
            if (one.handleSuccess > 0) {
                findViewById<LinearLayout>(R.id.viewTab0).setOnClickListener {
                    select(one)
                }
            } else {
                findViewById<LinearLayout>(R.id.viewTab0).isClickable = false
            }
            // The first tab gets no line view; each tab takes the record at its own index in
            // recordData.
            one.setView(
                findViewById<LinearLayout>(R.id.viewTab0),
                findViewById<KtImageView>(R.id.imageTab0),
                findViewById<TextView>(R.id.textTab0),
                null,
                recordData.gotJson(0)
            )

            var two = list[1]
            if (two.handleSuccess > 0) {
                findViewById<LinearLayout>(R.id.viewTab1).setOnClickListener {
                    select(two)
                }
            } else {
                findViewById<LinearLayout>(R.id.viewTab1).isClickable = false
            }
            two.setView(
                findViewById<LinearLayout>(R.id.viewTab1),
                findViewById<KtImageView>(R.id.imageTab1),
                findViewById<TextView>(R.id.textTab1),
                findViewById<View>(R.id.viewLine1),
                recordData.gotJson(1)
            )

            var three = list[2]
            if (three.handleSuccess > 0) {
                findViewById<LinearLayout>(R.id.viewTab2).setOnClickListener {
                    select(three)
                }
            } else {
                findViewById<LinearLayout>(R.id.viewTab2).isClickable = false
            }
            three.setView(
                findViewById<LinearLayout>(R.id.viewTab2),
                findViewById<KtImageView>(R.id.imageTab2),
                findViewById<TextView>(R.id.textTab2),
                findViewById<View>(R.id.viewLine2),
                recordData.gotJson(2)
            )

            var four = list[3]
            if (four.handleSuccess > 0) {
                findViewById<LinearLayout>(R.id.viewTab3).setOnClickListener {
                    select(four)
                }
            } else {
                findViewById<LinearLayout>(R.id.viewTab3).isClickable = false
            }
            four.setView(
                findViewById<LinearLayout>(R.id.viewTab3),
                findViewById<KtImageView>(R.id.imageTab3),
                findViewById<TextView>(R.id.textTab3),
                findViewById<View>(R.id.viewLine3),
                recordData.gotJson(3)
            )

            // Opens on the first step and fires onSelect at once, so setOnSelect must be called
            // before setData to receive this first selection.
            select(one)
        }
    }

    fun select(applyTabBean: ApplyTabBean) {
        list.forEach {
            // Unhandled steps stay grey with a deep line whichever step is chosen.
            if (it.handleSuccess == 0) {
                it.textView?.setTextColor(KtColor.gray)
                it.lineView?.setBackgroundColor(KtColor.lineDeep)
            } else {
                // Matches by handelType rather than by identity, so every step sharing the chosen
                // handelType is highlighted.
                if (it.handelType == applyTabBean.handelType) {
                    // The chosen step is shown in the main colour when handleSuccess is 1 and in
                    // red for any other nonzero value.
                    if (it.handleSuccess == 1) {
                        it.textView?.setTextColor(KtColor.main)
                    } else {
                        it.textView?.setTextColor(KtColor.red)
                    }
                } else {
                    it.textView?.setTextColor(KtColor.text)
                }
            }
        }
        onSelect?.invoke(applyTabBean)
    }

    fun setOnSelect(onSelect: (ApplyTabBean) -> Unit) {
        this.onSelect = onSelect
    }
}
