/*
 * A RecyclerView subclass that holds a BaseQuickAdapter, dims itself when pressed, and drives
 * paged loading with an optional SwipeRefreshLayout. Callers configure it through initUI, which
 * hands this view to a UiList. Loading runs as a cycle. A refresh or loadData call sets page to 1
 * and invokes onLoadData with the isRefresh flag. The caller then answers with loadOk or
 * loadError, which update the adapter data, the spinner and the load-more state, and advance page.
 * isEnableRefresh must already be true when refreshLayout is assigned, or the layout is dropped.
 */
package com.lorsator.ktui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorsator.ktui.util.KtColor

open class KtListView<BEAN> : androidx.recyclerview.widget.RecyclerView {

    constructor(context: Context) :
            super(context, null, androidx.recyclerview.R.attr.recyclerViewStyle) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(attrs)
    }

    private fun initXML(attrs: AttributeSet? = null) {
    }

    /**
     * Builds a UiList for the id, lets the block configure it, then passes context and this view
     * to UiList.initUI.
     */
    fun initUI(id: String? = null, block: (UiList<BEAN>.() -> Unit)? = null) {
        val uiList = UiList<BEAN>(id)
        block?.invoke(uiList)
        uiList.initUI(context, this)
    }

    /**
     * When true, the setter also makes the view clickable. Alpha then drops to 0.75 while the view
     * is pressed or disabled, and returns to 1 otherwise.
     */
    var isAlphaClick: Boolean = false
        set(value) {
            field = value
            setClickable(value)
        }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            alpha = if (pressed) {
                0.75f
            } else {
                // Releasing a press on a disabled view keeps alpha at 0.75, so it does not look
                // enabled again.
                if (isEnabled) {
                    1f
                } else {
                    0.75f
                }
            }
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            if (enabled) {
                alpha = 1f
            } else {
                alpha = 0.75f
            }
        }
        super.setEnabled(enabled)
    }

    var uiAdapter: BaseQuickAdapter<BEAN, *>? = null
    var headerView: View? = null
        internal set
    var footerView: View? = null
        internal set
    /**
     * The setter forwards the view to the adapter right away. If uiAdapter is still null, the view
     * is only stored here.
     */
    var emptyView: View?=null
        set(value) {
            field = value
            uiAdapter?.setEmptyView(value)
        }


    fun setDefaultEmptyView(){
        emptyView= inflate(context, R.layout.kt_list_empty, null)
    }

    /**
     * A one-based page index. The refresh paths reset it, and loadOk increments it only when
     * load-more is enabled.
     */
    var page: Int = 1
        private set
    /**
     * loadOk compares each batch with this size to detect the last page. For example, with size 10
     * a batch of 7 items ends load-more.
     */
    var size: Int = 10

    internal var itemConvert: ((holder: KtFrameLayout, adapter: BaseQuickAdapter<BEAN, *>, position: Int, data: BEAN) -> Unit)? =
        null

    fun setItemConvert(itemConvert: ((holder: KtFrameLayout, adapter: BaseQuickAdapter<BEAN, *>, position: Int, data: BEAN) -> Unit)?) {
        this.itemConvert = itemConvert
    }

    var decoration: ItemDecoration? = null

    /**
     * An ArrayList is passed to the adapter as-is, so later adapter edits can change the caller's
     * list. Any other list is copied first.
     */
    fun setData(list: List<BEAN>) {
        if (list is ArrayList<BEAN>) {
            uiAdapter?.setNewData(list)
        } else {
            uiAdapter?.setNewData(ArrayList(list))
        }
    }

    internal var isEnableRefresh = false
    internal var isEnableLoadMore = false

    internal var maxHeight: Int = 0
    internal var maxWidth: Int = 0
    internal var isScroll = true

    internal var refreshColor: Int? = null

    /**
     * Keeps the layout only when isEnableRefresh is already true, and stores null otherwise. A
     * pull gesture sets page to 1 and calls onLoadData(true).
     */
    var refreshLayout: SwipeRefreshLayout? = null
        get() {
            return field
        }
        set(value) {
            if (isEnableRefresh) {
                field = value
                value?.isEnabled = true
                refreshColor?.also {
                    value?.setColorSchemeColors(it)
                } ?: value?.setColorSchemeColors(KtColor.main)
                value?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        page = 1
                        onLoadData?.invoke(true)
                    }
                })
            } else {
                field = null
            }
        }

    var onListScroll: ((Int, Int) -> Unit)? = null

    override fun onScrolled(dx: Int, dy: Int) {
        onListScroll?.also {
            // Reports the adapter position of the first attached child and its top offset. With no
            // children it returns without calling the listener.
            val topView = getChildAt(0) ?: return // 首个可见条目（可能被部分遮挡）
            val thisPos = (topView.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).viewAdapterPosition
            val thisTop = topView.top // 首个可见条目的顶部位置
            it(thisPos, thisTop)
        }
    }

    fun refresh() {
        refreshLayout?.measure(0, 0)
        // Setting isRefreshing in code only shows the spinner. SwipeRefreshLayout does not call
        // its OnRefreshListener for this, so no data is loaded.
        refreshLayout?.isRefreshing = true
    }

    fun refreshAuto() {
        // Does nothing when there is no adapter.
        if (uiAdapter?.data?.isEmpty() == true) {
            refresh()
        }
    }

    fun setRefreshing(isRefreshing: Boolean) {
        refreshLayout?.isRefreshing = isRefreshing
    }

    internal var onLoadData: ((Boolean) -> Unit)? = null

    fun setOnLoadData(block: ((Boolean) -> Unit)) {
        onLoadData = block
    }

    fun loadData(isRefresh: Boolean = true) {
        if (isRefresh) {
            page = 1
        }
        onLoadData?.invoke(isRefresh)
    }

    /**
     * With load-more enabled, a refresh clears the old data before appending and re-enables
     * load-more. A next-page load instead marks load-more complete. In both cases, a batch shorter
     * than size ends load-more, and page then advances. Without load-more, the data is always
     * replaced.
     */
    fun loadOk(aList: List<BEAN>, isRefresh: Boolean) {
        if (isEnableLoadMore) {
            refreshLayout?.isRefreshing = false
            if (isRefresh) {
                uiAdapter?.data?.clear()
            }
            uiAdapter?.addData(aList)
            if (isRefresh) {
                refreshLayout?.isRefreshing = false
                uiAdapter?.setEnableLoadMore(true)
            } else {
                uiAdapter?.loadMoreComplete()
                refreshLayout?.isEnabled = true
            }
            if (aList.isEmpty() || aList.size < size) {
                uiAdapter?.loadMoreEnd(false)
            }
            page++
        } else {
            refreshLayout?.isRefreshing = false
            uiAdapter?.data?.clear()
            uiAdapter?.addData(aList)
        }
    }

    /**
     * A failed next-page load leaves page unchanged, so a retry asks for the same page.
     */
    fun loadError(isRefresh: Boolean) {
        if (isEnableLoadMore) {
            if (isRefresh) {
                refreshLayout?.isRefreshing = false
            } else {
                uiAdapter?.loadMoreFail()
                refreshLayout?.isEnabled = true
            }
        } else {
            refreshLayout?.isRefreshing = false
        }
    }

    fun get(index: Int): BEAN {
        // Throws when uiAdapter is null or getItem returns null.
        return uiAdapter?.getItem(index)!!
    }

    fun set(index: Int, data: BEAN) = uiAdapter?.setData(index, data!!)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (!isScroll) {
            // With scrolling off, the height is measured AT_MOST with a very large bound, so the
            // list can grow to its full content height. MAX_VALUE shr 2 keeps the size inside the
            // bits that MeasureSpec reserves for size.
            val expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
            super.onMeasure(widthSpec, expandSpec)
        } else {
            //设置最大宽高
            val heightExpandSpec = if (maxHeight > 0) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else {
                heightSpec
            }
            val widthExpandSpec = if (maxWidth > 0) {
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            } else {
                widthSpec
            }
            super.onMeasure(widthExpandSpec, heightExpandSpec)
        }
    }

    fun remove(index: Int) = uiAdapter?.remove(index)

    fun add(bean: BEAN) = uiAdapter?.addData(bean)

    fun add(index: Int, bean: BEAN) = uiAdapter?.addData(index, bean)

    fun notifyDataSetChanged() = uiAdapter?.notifyDataSetChanged()

    fun notifyItemChanged(position: Int) = uiAdapter?.notifyItemChanged(position)

    fun getItemCount(): Int? {
        return uiAdapter?.itemCount
    }

    fun getData(): MutableList<BEAN>? {
        return uiAdapter?.getData()
    }


}
