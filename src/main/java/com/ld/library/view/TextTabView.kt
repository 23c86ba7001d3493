/*
 * Configures a tab strip whose items are text views, taking labels, boldness and text size from
 * XML attributes. initXML reads the attributes into locals that the itemConvert lambda captures to
 * style and label each item. onItemSelect sets an item's text colour to the main colour when
 * isSelect is true and to the text colour otherwise. The labels come from one comma-separated
 * string that becomes datas.
 */
package com.ld.library.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import com.ld.library.R
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtTabView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.px

/**
 * 文字页签View
 */
class TextTabView : KtTabView {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.TextTabView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.TextTabView, defStyleAttr, 0))
    }

    private fun initXML(typedArray: TypedArray? = null) {
        var texts = ""
        var isBold = false
        var textSize = px(16).toFloat()

        typedArray?.apply {
            // A missing tab_texts attribute becomes an empty string, which leaves datas unset
            // below.
            texts = getString(R.styleable.TextTabView_tab_texts) ?: ""
            isBold = getBoolean(R.styleable.TextTabView_tab_isBold, isBold)
            // getDimension yields pixels, which is why itemConvert sets the size in
            // COMPLEX_UNIT_PX. Without attributes the default size applies.
            textSize = getDimension(R.styleable.TextTabView_tab_textSize, px(16).toFloat())

            recycle()
        }

        itemConvert = { view, i, bean ->
            view as KtTextView
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            view.setBold(isBold)
            view.text = bean as String
        }

        onItemSelect = { view, isSelect, i, s ->
            view as KtTextView
            if (isSelect) {
                view.setTextColor(KtColor.main)
            } else {
                view.setTextColor(KtColor.text)
            }
        }

        //数据初始化
        if (texts.isNotEmpty())
            // Splitting keeps empty pieces, so "a,,b" gives three tabs, one of them with a blank
            // label.
            datas = texts.split(",")
    }
}
