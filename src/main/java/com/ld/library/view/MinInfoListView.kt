/*
 * Draws a compact read-only list with the ktui builder. setData first drops every FormBean whose
 * isEmpty is set. Each remaining bean becomes either a thin divider (empty title) or a row with
 * the grey title on the left and the value right-aligned. Because filtering comes first, a divider
 * bean marked isEmpty is dropped as well.
 */
package com.ld.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.ld.library.bean.FormBean
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View

/**
 * Compact read-only form: title left, value right. A row whose isEmpty is set is left out; a
 * FormBean with no title draws a divider line.
 */
class MinInfoListView : KtLinearLayout {

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun setData(list: List<FormBean>) {
        initUI {
            // Example: name, a bean with no title, phone with isEmpty set, then address give a
            // name row, a divider and an address row.
            list.filter { !it.isEmpty }.forEach { bean ->
                if (bean.title.isEmpty()) {
                    ui_View {
                        width = -1
                        height = 1
                        marginV = 8
                        bg = KtColor.line
                    }
                } else {
                    ui_LinearLayout {
                        width = -1
                        paddingH = 15
                        paddingV = 6
                        ui_Text {
                            textSize = 14
                            textColor = KtColor.gray
                            text = bean.title
                        }
                        ui_Text {
                            // Weight 1 with END gravity puts the value at the row's right edge, 15
                            // away from the title.
                            weight = 1.0
                            marginLeft = 15
                            textSize = 14
                            gravity = Gravity.END
                            textColor = KtColor.text
                            text = bean.text
                        }
                    }
                }
            }
        }
    }
}
