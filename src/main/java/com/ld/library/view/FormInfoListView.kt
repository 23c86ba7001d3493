/*
 * Draws a vertical read-only form with the ktui builder. Each group becomes a rounded white card
 * with margins, and each FormBean in it becomes a row with a fixed-width grey title and a value
 * filling the rest. The single-list setData wraps its list as one group, so both entry points
 * build through the same code. A caller passes an array only to split rows across several cards.
 */
package com.ld.library.view

import android.content.Context
import android.util.AttributeSet
import com.ld.library.R
import com.ld.library.bean.FormBean
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text

/**
 * Read-only form: one title/value row per FormBean, in white cards (one card per group).
 */
class FormInfoListView : KtLinearLayout {

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
    }

    /**
     * For example, a list of three beans becomes one card holding three rows.
     */
    fun setData(list: List<FormBean>) = setData(arrayOf(list))

    fun setData(groups: Array<List<FormBean>>) {
        initUI {
            groups.forEach { group ->
                ui_LinearLayout {
                    width = -1
                    orientation = VERTICAL
                    marginH = 12
                    marginTop = 12
                    paddingH = 15
                    paddingV = 5
                    bgRes = R.drawable.shape_white_corner5
                    group.forEach { bean ->
                        ui_LinearLayout {
                            width = -1
                            paddingV = 10
                            ui_Text {
                                width = 110
                                textSize = 15
                                textColor = KtColor.gray
                                text = bean.title
                            }
                            ui_Text {
                                // Weight 1 gives the value all the row width left after the
                                // 110-wide title column.
                                weight = 1.0
                                textSize = 15
                                textColor = KtColor.text
                                text = bean.text
                            }
                        }
                    }
                }
            }
        }
    }
}
