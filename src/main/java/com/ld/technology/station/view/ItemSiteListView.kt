/*
 * Builds a list of single-line text rows, each led by a small colored dot, with a dashed line
 * drawn beside the rows. Every constructor calls initXML, which passes a fixed three-string array
 * to setData. setData can be called again later to replace the content: it clears all child views,
 * rebuilds the whole tree with the ktui builder DSL and attaches it to this layout through
 * createView.
 */
package com.ld.technology.station.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import com.ld.technology.station.R
import com.lorsator.json_ext.jsOf
import com.lorsator.ktui.KtRelativeLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_RelativeLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import org.json.JSONArray

class ItemSiteListView : KtRelativeLayout {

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
        val js =
            jsOf("水电费非胜多负少", "胜多负少的是放多大幅度电饭锅电饭锅电饭锅非官方发广告发给峰谷电发广告少", "胜多负少的是放多大幅度电饭锅电饭锅电饭锅非官方发广告发给峰谷电发广告少")
        setData(js)
    }

    fun setData(js: JSONArray) {
        // Clearing first keeps repeated setData calls from stacking a second tree beside the old
        // one.
        removeAllViews()
        ui_RelativeLayout {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // vertical dashed line running alongside the item list
            ui_View {
                width = 7
                // Height 0 is resized by the relative rules: alignParentTop and alignBottom
                // stretch the line from the top down to the bottom of layoutContent, less its
                // margins.
                height = 0
                marginTop = 10
                marginBottom = 20
                bgRes = R.drawable.shape_dash_line_h
                alignParentTop = true
                alignBottom = "layoutContent"
            }
            // This name is the id that the dashed line's alignBottom points at, so renaming one
            // without the other breaks the alignment.
            ui_LinearLayout("layoutContent") {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                js?.apply {
                    for (i in 0 until this.length()) {
                        // The cast throws ClassCastException if an entry is not a String, for
                        // example a number stored in the array.
                        val text = get(i) as String
                        // into layoutContent: the builders add to their receiver, here the array
                        this@ui_LinearLayout.ui_LinearLayout {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            // 0 is LinearLayout.HORIZONTAL, so the dot and the text sit side by
                            // side.
                            orientation = 0
                            marginBottom = 9
                            gravity = Gravity.CENTER_VERTICAL
                            ui_View {
                                width = 7
                                height = 7
                                corner = 10
                                // first item uses the main color, last one red, others orange
                                bg = when (i) {
                                    0 -> KtColor.main
                                    // With a one-item array, index 0 matches the first branch, so
                                    // that lone dot takes the main color, not red.
                                    this@apply.length() - 1 -> KtColor.red
                                    else -> "#FF8400"
                                }
                            }
                            ui_Text {
                                textSize = 18
                                bold = true
                                marginLeft = 8.5
                                maxLines = 1
                                // Text that is too long is shortened in the middle so it stays on
                                // its single line.
                                ellipsis = TextUtils.TruncateAt.MIDDLE
                                this.text = text
                            }
                        }
                    }
                }
            }
        }.createView(context, this)
    }
}
