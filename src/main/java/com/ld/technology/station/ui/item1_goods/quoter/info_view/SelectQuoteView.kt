/*
 * A KtLinearLayout that runs initUI when constructed. It also declares lazily resolved references
 * to its hosting activity and to two child views found by string id.
 */
package com.ld.technology.station.ui.item1_goods.quoter.info_view

import android.content.Context
import android.util.AttributeSet

import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.custom.KtLinearJsonListView
import com.lorsator.ktui.findView
import com.lorsator.mvp.BaseActivity

import org.json.JSONArray

class SelectQuoteView : KtLinearLayout {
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
        initUI {
        }
    }

    /**
     * The lazy delegates resolve on first access, after construction. The casts throw at that
     * point if the context is not a BaseActivity or a found view has another type.
     */
    private val activity by lazy { context as BaseActivity }
    private val listQuoteView by lazy { findView("listQuote") as KtLinearJsonListView }
    private val textEndArea by lazy { findView("textEndArea") as KtTextView }

    private var type = 0
    fun setData(js: JSONArray) {
    }
}
