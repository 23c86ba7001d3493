/*
 * Describes a linear list and turns that description into a KtLinearListView. Callers set datas,
 * emptyUI and the item template through the builder methods. createView then builds the view, and
 * initUI copies the template, the converter, the empty view and finally the data onto it.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.R
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.UiLinearLayout
import com.lorsator.ktui.UiView

/**
 * for the KtLinearListView.
 */
open class UiLinearList<BEAN>(
    id: String? = null,
) : UiLinearLayout(id) {

    var datas: List<BEAN>? = null // 数据
    /**
     * A UiView is built as the empty view. Any other non-null value, including the default, falls
     * back to the kt_list_empty layout.
     */
    var emptyUI: Any? = "" // 为空提示ui， null 代表无ui
    var itemUI: UiFrameLayout? = null // 单一的item布局
    var itemConvert: ((KtFrameLayout, index: Int, BEAN) -> Unit)? = null // 单一的item子ui回调

    // 单一的item布局
    fun itemUI(block: UiFrameLayout.() -> Unit) {
        itemUI = UiFrameLayout()
        // Each call replaces any earlier template with a fresh UiFrameLayout.
        itemUI ?. block()
    }

    // 单一的item子ui回调
    fun itemConvert(itemConvert: KtFrameLayout.(index: Int, BEAN) -> Unit) {
        this.itemConvert = itemConvert
    }

    open fun initUI(context: Context, view: KtLinearListView<BEAN>) {
        super.initUI(context, view)
        view.itemUI = itemUI
        view.itemConvert = itemConvert
        // When emptyUI is null, the view's emptyView is left untouched.
        if (emptyUI != null) {
            if (emptyUI is UiView) {
                view.emptyView = (emptyUI as UiView).createView(context)
            } else {
                view.emptyView = View.inflate(
                    context,
                    R.layout.kt_list_empty,
                    null
                )
            }
        }
        // Data is set only after the item template and converter are in place. A null list skips
        // setNewData.
        datas?.let {
            view.setNewData(it)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtLinearListView<BEAN> {
        val view = KtLinearListView<BEAN>(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
