/*
 * Shows a small list as one child view per element, built from the itemUI template and filled by
 * the itemConvert callback, keeping the backing list and the child views aligned by index. Data
 * methods change the list and the children together; notifyDataChanged rebinds every child when
 * the counts match and rebuilds through setNewData otherwise. The optional emptyView is added as a
 * child only while there are no children, so adding to an empty list first removes all views to
 * drop it.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.UiFrameLayout

/**
 * 适合列表少量数据的循环装载
 */
open class KtLinearListView<BEAN> : KtLinearLayout {
    val list = ArrayList<BEAN>()
    var itemUI: UiFrameLayout? = null
    var itemConvert: ((item: KtFrameLayout, index: Int, bean: BEAN) -> Unit)? = null

    /**
     * 没数据时 显示空View
     */
    var emptyView: View? = null
        set(value) {
            field = value
            notifyEmpty()
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
    }

    fun notifyEmpty() {
        // The empty view counts as a child itself, so it is added at most once and only when
        // nothing else is shown.
        if (childCount == 0) {
            emptyView?.let {
                addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
        }
    }

    /**
     * 设置新数据
     */
    fun setNewData(list: List<BEAN>) {
        // Clearing first means the list passed in must not be this.list itself, which is why the
        // rebuild calls below pass a copy.
        clear()
        this.list.addAll(list)
        list.forEach { _ ->
            itemUI?.createView(context, this)
        }
        notifyDataChanged()
    }

    /**
     * 指定刷新第几条数据
     */
    fun notifyItemChanged(index: Int) {
        val item = getChildAt(index) as KtFrameLayout
        itemConvert?.invoke(item, index, list[index])
    }

    /**
     * 更新所有数据
     */
    fun notifyDataChanged() {
        // For example, with three beans and three children each child is rebound; with three beans
        // and only the empty view as a child, the views are rebuilt.
        if (list.size == childCount) {
            list.withIndex().forEach {
                val item = getChildAt(it.index) as KtFrameLayout
                itemConvert?.invoke(item, it.index, it.value)
            }
        } else if (itemUI != null) {
            setNewData(ArrayList(list))
        }
        notifyEmpty()
    }

    /**
     * 更新指定范围的数据
     */
    fun notifyDataChanged(startIndex: Int, endIndex: Int = list.size - 1) {
        if (list.size == childCount) {
            list.withIndex().forEach {
                // Only children whose index falls in the inclusive range are rebound; the default
                // end covers the rest of the list.
                if (it.index in startIndex..endIndex) {
                    val item = getChildAt(it.index) as KtFrameLayout
                    itemConvert?.invoke(item, it.index, it.value)
                }
            }
        } else {
            setNewData(ArrayList(list))
        }
    }

    /**
     * 添加单条数据
     */
    fun add(bean: BEAN) {
        if (list.isEmpty()) {
            // An empty list means any existing child is the empty view, so it is removed before
            // the first item view goes in.
            removeAllViews()
        }
        list.add(bean)
        itemUI?.let { ui ->
            val view = ui.createView(context, this)
            itemConvert?.invoke(view, list.size - 1, bean)
        }
    }

    /**
     * 添加单条数据
     * @param index 起始位置下标
     */
    fun add(index: Int, bean: BEAN) {
        if (list.isEmpty()) {
            removeAllViews()
        }
        list.add(index, bean)
        itemUI?.let { ui ->
            val view = ui.createView(context, this)
            // Detaching and re-adding places the new view at index instead of wherever it was
            // created, keeping the children in list order.
            removeView(view)
            addView(view, index)
            itemConvert?.invoke(view, index, bean)
        }
    }

    /**
     * 添加数据列表
     */
    fun addAll(list: List<BEAN>) {
        if (this.list.isEmpty()) {
            removeAllViews()
        }
        list.forEach {
            add(it)
        }
    }

    /**
     * 添加数据列表
     * @param index 起始位置下标
     */
    fun addAll(index: Int = 0, list: List<BEAN>) {
        if (this.list.isEmpty()) {
            removeAllViews()
        }
        // Each element goes to index plus its own offset, so with index 2 and [a, b], a lands at 2
        // and b at 3, keeping their order.
        list.forEachIndexed { ii, it ->
            add(ii + index, it)
        }
    }

    /**
     * 删除指定下标位置的数据
     */
    fun remove(index: Int = list.size - 1) {
        // The view and the bean at the same index are dropped together so the later children stay
        // aligned with the list.
        removeViewAt(index)
        list.removeAt(index)
        notifyEmpty()
    }

    /**
     * 删除指定数据实例
     */
    fun remove(bean: BEAN) {
        val index = list.indexOf(bean)
        removeViewAt(index)
        list.removeAt(index)
        notifyEmpty()
    }

    /**
     * 清空数据
     */
    fun clear() {
        list.clear()
        removeAllViews()
    }

    /**
     * 编写Item布局
     */
    fun itemUI(block: UiFrameLayout.() -> Unit) {
        itemUI = UiFrameLayout().apply {
            block()
        }
    }

    /**
     * Item数据转换
     */
    fun itemConvert(itemConvert: KtFrameLayout.(index: Int, bean: BEAN) -> Unit) {
        this.itemConvert = itemConvert
    }
}
