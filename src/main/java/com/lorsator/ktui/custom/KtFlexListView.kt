package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.UiFrameLayout

open class KtFlexListView<BEAN> : KtFlexLayout {

    /**
     * Backing data. Each position is expected to match the child view at the same position,
     * because the notify and remove methods use one index for both.
     */
    val list: ArrayList<BEAN> = ArrayList()

    /**
     * Only notifyEmpty adds this view, and only when there are no children. add and addAll remove
     * it through removeAllViews while the list is still empty.
     */
    var emptyView: View? = null
    var itemUI: UiFrameLayout? = null
    /**
     * Binds one item. It receives the item's root layout, its position in the list and the bean.
     */
    var itemConvert: ((KtFrameLayout, Int, BEAN) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {}

    /**
     * Does nothing while any child exists, so after a removal the empty view appears only once the
     * last item view is gone.
     */
    fun notifyEmpty() {
        if (childCount == 0) {
            emptyView?.let { addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) }
        }
    }

    /**
     * clear() empties this.list before addAll reads the argument, which is why notifyDataChanged
     * passes a copy of the list.
     */
    fun setNewData(list: List<BEAN>) {
        clear()
        this.list.addAll(list)
        // Item views are created here and bound in notifyDataChanged()
        for (bean in list) {
            itemUI?.createView(context, this)
        }
        notifyDataChanged()
    }


    /**
     * The index must be valid for both the list and the children, and the child must be a
     * KtFrameLayout or the cast throws.
     */
    fun notifyItemChanged(index: Int) {
        var rootLayout: KtFrameLayout = getChildAt(index) as KtFrameLayout
        itemConvert?.invoke(rootLayout, index, list[index])
    }

    fun notifyDataChanged() {
        // Items are rebound in place only when the view count equals the data count. For example,
        // 3 beans and 3 children bind indices 0 to 2.
        if (list.size == childCount) {
            for (index in list.indices) {
                var rootLayout: KtFrameLayout = getChildAt(index) as KtFrameLayout
                itemConvert?.invoke(rootLayout, index, list[index])
            }
        } else if (itemUI != null) {
            // Child views are out of sync with the data: rebuild them
            setNewData(list.toMutableList() as ArrayList<BEAN>)
        }
        notifyEmpty()
    }

    /**
     * Both ends of the range are included, so start 1 and end 2 over 4 items rebinds indices 1 and
     * 2. Unlike the no-argument version, this one does not call notifyEmpty.
     */
    fun notifyDataChanged(start: Int, end: Int = list.size - 1) {
        if (list.size == childCount) {
            for (index in list.indices) {
                if (start > index || end < index) {
                    continue
                }
                var rootLayout: KtFrameLayout = getChildAt(index) as KtFrameLayout
                itemConvert?.invoke(rootLayout, index, list[index])
            }
        } else {
            setNewData(list.toMutableList() as ArrayList<BEAN>)
        }
    }


    /**
     * The new bean is bound at position list.size - 1, which is read after it has been added.
     */
    fun add(bean: BEAN) {
        if(list.isEmpty()){
            removeAllViews()
        }
        list.add(bean)
        itemUI?.apply {
            var view = createView(context, this@KtFlexListView)
            itemConvert?.invoke(view, list.size - 1, bean)
        }
    }

    /**
     * The view is moved to the index so that child order follows list order.
     */
    fun add(index: Int, bean: BEAN) {
        if(list.isEmpty()){
            removeAllViews()
        }
        list.add(index, bean)
        itemUI?.apply {
            var view = createView(context, this@KtFlexListView)
            this@KtFlexListView.removeView(view)
            this@KtFlexListView.addView(view, index)
            itemConvert?.invoke(view, index, bean)
        }
    }

    fun addAll(aList: List<BEAN>) {
        if(this.list.isEmpty()){
            removeAllViews()
        }
        for (bean in aList) {
            add(bean)
        }
    }

    /**
     * Items go to consecutive positions: index 2 with [a, b] inserts a at 2, then b at 3, keeping
     * their order.
     */
    fun addAll(index: Int = 0, aList: List<BEAN>) {
        if(this.list.isEmpty()){
            removeAllViews()
        }
        for (i in aList.indices) {
            add(index + i, aList[i])
        }
    }

    /**
     * With no argument, the last item is removed.
     */
    fun remove(index: Int = list.size - 1) {
        removeViewAt(index)
        list.removeAt(index)

        notifyEmpty()
    }

    /**
     * indexOf finds the first equal entry, so only that one is removed.
     */
    fun remove(bean: BEAN) {
        var index = list.indexOf(bean)
        removeViewAt(index)
        list.removeAt(index)

        notifyEmpty()
    }

    fun clear() {
        list.clear()

        removeAllViews()
    }

    /**
     * itemUI is assigned before the block runs.
     */
    fun itemUI(block: UiFrameLayout.() -> Unit) {
        var ui = UiFrameLayout()
        itemUI = ui
        ui.block()
    }

    fun itemConvert(itemConvert: KtFrameLayout.(Int, BEAN) -> Unit) {
        this.itemConvert = itemConvert
    }
}
