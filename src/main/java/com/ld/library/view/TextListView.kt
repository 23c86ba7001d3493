/*
 * Builds a list of single-line, end-ellipsized gray text items from a list of strings, one ui_Text
 * per string inside initUI. The text size is read once from the kt_textSize attribute at
 * construction, and setData reuses it for both each item's text size and its bottom margin.
 */
package com.ld.library.view

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import com.ld.library.R
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.ktDp
import com.lorsator.ktui.ui_Text
import com.lorsator.mvp.ext_app.px

/**
 * 文字列表View
 */
class TextListView : KtLinearLayout {
    private var size = 12f

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.View))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.View, defStyleAttr, 0))
    }

    private fun initXML(typedArray: TypedArray? = null) {
        if (typedArray != null) {
            // getDimension returns pixels, with px(12) as the fallback, and the result goes
            // through ktDp before being stored in size.
            size = ktDp(typedArray.getDimension(R.styleable.View_kt_textSize, px(12).toFloat()).toDouble())
            typedArray.recycle()
        }
    }

    fun setData(list: List<String>) {
        initUI {
            list.forEach {
                ui_Text {
                    text = it
                    // The gap grows with the text size. With a size of 12, the margin is 12 / 2 +
                    // 1 = 7.
                    marginBottom = size / 2 + 1
                    textSize = size
                    maxLines = 1
                    ellipsis = TextUtils.TruncateAt.END
                    textColor = KtColor.gray
                }
            }
        }
    }
}
