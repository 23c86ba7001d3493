/*
 * Describes a flex-layout list declaratively and turns it into a KtFlexListView. Fields and the
 * itemUI and itemConvert builders are set first; createView then builds the view, and initUI runs
 * the UiFlexLayout setup before copying the item template, binding callback, empty view and
 * initial data onto it. Only non-null values are applied.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.R
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.UiView

//自定义ui
//约定，属性统一为nullable对象，控制属性设置的粒度
open class UiFlexList<BEAN>(id: String? = null) : UiFlexLayout(id) {
    //init fields
    var datas: List<BEAN>? = null
    var itemUI: UiFrameLayout? = null
    var itemConvert: ((itemUI: KtFrameLayout, position: Int, data: BEAN) -> Unit)? = null
    var emptyUI: Any? = null//empty类型 R.layout.kt_list_empty or UiView

    fun itemUI(block: UiFrameLayout.() -> Unit) {
        this.itemUI = UiFrameLayout()
        this.itemUI?.block()
    }

    fun itemConvert(itemConvert: KtFrameLayout.(position: Int, data: BEAN) -> Unit) {
        this.itemConvert = itemConvert
    }

    //init ui
    open fun initUI(context: Context, ktView: KtFlexListView<BEAN>) {
        super.initUI(context, ktView)
        ktView.itemUI = itemUI
        ktView.itemConvert = itemConvert
        // Any non-null value that is not a UiView inflates the default kt_list_empty layout
        // instead.
        emptyUI?.let {
            ktView.emptyView = if (it is UiView) {
                it.createView(context)
            } else {
                View.inflate(context, R.layout.kt_list_empty, null)
            }
        }
        // Data is pushed last, after the item template and converter have been set on the view.
        this@UiFlexList.datas?.let {
            ktView.setNewData(it)
        }
    }
    //init ui end

    override fun createView(context: Context, parent: ViewGroup?): KtFlexListView<BEAN> {
        val ktView = KtFlexListView<BEAN>(context)
        initUI(context, ktView)
        addToParent(parent, ktView)
        return ktView
    }
}
