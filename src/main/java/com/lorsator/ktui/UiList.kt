/*
 * Builds a configured KtListView from declarative settings. createView inflates the list, passes
 * it through initUI, and then either wraps it in a SwipeRefreshLayout or adds it straight to the
 * parent. initUI picks the layout manager from type and builds a BaseQuickAdapter whose rows each
 * host one copy of itemUI. It then attaches the header, footer and empty views, an item decoration
 * computed from dp spacing and padding, and finally the refresh, load-more, scroll and data
 * settings. The builder-style methods only store lambdas; initUI copies them onto the view, which
 * runs them later when rows bind, data loads or the list scrolls.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.util.KtGridDecoration
import com.lorsator.ktui.util.KtHorizontalDecoration
import com.lorsator.ktui.util.KtLoadMoreView
import com.lorsator.ktui.util.KtVerticalDecoration

/**
 * 列表控件
 */

open class UiList<BEAN>(id: String? = null) : UiView(id) {
    /**
     * Values accepted by type; any other value falls back to a linear list.
     */
    companion object {
        const val TYPE_LIST = "list"
        const val TYPE_GRID = "grid"
        const val TYPE_FALL = "fall"
    }

    // 列表使用的item
    var itemUI: UiFrameLayout? = null

    // 列表自己的数据源
    var datas: List<BEAN>? = null

    // 是否可以下拉刷新
    var isRefresh: Boolean? = null

    // 是否可以上拉加载更多
    var isLoadMore: Boolean? = null

    // 是否可以滚动
    var isScroll: Boolean? = null

    // 加载数据监听器
    var onLoadData: ((ktListView: KtListView<BEAN>, isRefresh: Boolean?) -> Unit)? = null

    // item数据绑定方法
    var itemConvert: ((ktFrameLayout: KtFrameLayout, adapter: BaseQuickAdapter<BEAN, *>, index: Int, bean: BEAN) -> Unit)? =
        null

    // 列表滚动监听器
    var onListScroll: ((ktListView: KtListView<BEAN>, dx: Int, dy: Int) -> Unit)? = null

    // 空页面数据
    var emptyUI: Any? = ""

    // 头部布局
    var headerUI: UiView? = null

    // 尾部布局
    var footerUI: UiView? = null

    // 列表布局类型
    var type: String = TYPE_LIST
    /**
     * RecyclerView.VERTICAL or HORIZONTAL; it also selects the row layout and the decoration
     * class.
     */
    var orientation: Int = RecyclerView.VERTICAL
    /**
     * Applied to list and grid types only; the staggered manager is built without it.
     */
    var reverse: Boolean = false

    // 每行或者每列的个数
    var spanCount: Int = 2

    // item动画策略
    var itemAnimator: RecyclerView.ItemAnimator? = DefaultItemAnimator()

    // item之间的间隔
    var listSpace: Any? = null

    // 列表内边距
    var listPadding: Any? = null
    /**
     * Per-axis and per-side paddings, read only when listPadding is null; initUI gives the axis
     * values precedence over single sides.
     */
    var listPaddingH: Any? = null
    var listPaddingV: Any? = null
    var listPaddingLeft: Any? = null
    var listPaddingTop: Any? = null
    var listPaddingRight: Any? = null
    var listPaddingBottom: Any? = null

    // 滚动条
    var scrollbars: Int? = null
    var scrollBarSize: Any? = null

    // 滑过头效果
    var overScrollMode: Int? = null

    // 刷新颜色
    var refreshColor: Int? = null

    /**
     * Each call replaces itemUI with a new UiFrameLayout configured by block; it is inflated into
     * rows later, inside the adapter's convert.
     */
    fun itemUI(block: UiFrameLayout.() -> Unit) {
        itemUI = UiFrameLayout()
        itemUI?.block()
    }

    fun itemConvert(itemConvert: KtFrameLayout.(adapter: BaseQuickAdapter<BEAN, *>, index: Int, bean: BEAN) -> Unit) {
        this.itemConvert = itemConvert
    }

    fun onLoadData(onLoadData: (ktListView: KtListView<BEAN>, isRefresh: Boolean?) -> Unit) {
        this.onLoadData = onLoadData
    }

    fun onListScroll(onListScroll: (ktListView: KtListView<BEAN>, dx: Int, dy: Int) -> Unit) {
        this.onListScroll = onListScroll
    }

    /**
     * Wraps the callback so it gets the list itself: when isRefresh is true the created root is
     * the SwipeRefreshLayout, whose child at index 1 is the list, added after the layout's own
     * progress indicator at index 0.
     */
    override fun onCreateView(function: View.() -> Unit) {
        this.onCreateView = {
            if (isRefresh == true) {
                (it as SwipeRefreshLayout).let { refresh ->
                    if (refresh.childCount > 0) {
                        function(refresh.getChildAt(1))
                    }
                }
            } else {
                function(it)
            }
        }
    }

    // 转为像素: 字符串按原值解析, -1和-2原样返回, 其余数值按dp换算
    private fun toPx(value: Any?): Int = when {
        // Example: at density 2.0, a value of 8 gives 8*2+0.5=16.5, truncated to 16, while the
        // String "8" stays 8 unconverted; -1 and -2 are the MATCH_PARENT and WRAP_CONTENT
        // constants.
        value is String -> value.toInt()
        value == -2 || value == -1 -> value as Int
        value != null -> (value.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
        else -> 0
    }

    open fun initUI(context: Context, view: KtListView<BEAN>) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        view.layoutManager = when (type) {
            TYPE_GRID -> GridLayoutManager(context, spanCount, orientation, reverse)
            TYPE_FALL -> StaggeredGridLayoutManager(spanCount, orientation)
            else -> {
                // Linear lists force spanCount to 1, which later selects the single-column
                // decoration instead of the grid one.
                spanCount = 1
                LinearLayoutManager(context, orientation, reverse)
            }
        }
        // The row layout is picked by orientation; the data starts empty and is filled from datas
        // at the end of initUI.
        view.uiAdapter = object : BaseQuickAdapter<BEAN, BaseViewHolder>(
            if (orientation == RecyclerView.VERTICAL) R.layout.kt_item_ui_v else R.layout.kt_item_ui_h,
            mutableListOf<BEAN>()
        ) {
            override fun convert(helper: BaseViewHolder, bean: BEAN) {
                (helper.itemView as KtFrameLayout).let {
                    // A recycled row already holds the inflated itemUI, so it is built only into
                    // an empty frame; with one header, the data row at layoutPosition 2 gets index
                    // 1.
                    if (itemUI != null && it.childCount == 0) itemUI?.initUI(context, it)
                    // layoutPosition counts the header row, so the header count is taken off to
                    // give the data index.
                    view.itemConvert?.invoke(it, view.uiAdapter!!, helper.layoutPosition - headerLayoutCount, bean)
                }
            }
        }
        view.adapter = view.uiAdapter
        // Keeps the header and footer visible while the empty view is showing.
        view.uiAdapter?.setHeaderFooterEmpty(true, true)
        view.uiAdapter?.setLoadMoreView(KtLoadMoreView())
        view.itemAnimator = itemAnimator
        // convert reads view.itemConvert at bind time, so assigning it after the adapter is
        // created still takes effect.
        itemConvert?.let { view.itemConvert = it }
        onLoadData?.let {
            // Adapts the user callback to the view's one-argument form by supplying this list
            // view.
            view.onLoadData = { refresh -> it(view, refresh) }
        }
        headerUI?.let {
            view.headerView = it.createView(context, null)
            view.uiAdapter?.addHeaderView(view.headerView)
        }
        footerUI?.let {
            view.footerView = it.createView(context, null)
            view.uiAdapter?.addFooterView(view.footerView)
        }
        // emptyUI defaults to an empty string, so the bundled empty layout is used unless emptyUI
        // is a UiView or is set to null.
        emptyUI?.let { view.emptyView = if (it is UiView) it.createView(context, null) else View.inflate(context, R.layout.kt_list_empty, null) }
        // 列表配置
        if (view.decoration != null) view.removeItemDecoration(view.decoration!!)
        val space = toPx(listSpace)
        // Passed to the decoration as 1 or 0 so it can account for the header row.
        val hasHeader = if (view.headerView != null) 1 else 0
        // The order is left, top, right, bottom. listPadding sets all four; otherwise H and V set
        // pairs, and single sides fill only what is still 0, so listPaddingH=10 with
        // listPaddingLeft=4 keeps left at the 10dp value.
        val paddings = when {
            listPadding != null ->
                toPx(listPadding).let { n ->
                    arrayOf(n, n, n, n)
                }
            else ->
                arrayOf(0, 0, 0, 0).also {
                    listPaddingH?.let { n ->
                        it[0] = toPx(n)
                        it[2] = toPx(n)
                    }
                    listPaddingV?.let { n ->
                        it[1] = toPx(n)
                        it[3] = toPx(n)
                    }
                    if (it[0] == 0) it[0] = toPx(listPaddingLeft)
                    if (it[1] == 0) it[1] = toPx(listPaddingTop)
                    if (it[2] == 0) it[2] = toPx(listPaddingRight)
                    if (it[3] == 0) it[3] = toPx(listPaddingBottom)
                }
        }
        view.decoration = when {
            // An orientation of 0 is RecyclerView.HORIZONTAL; a grid or staggered type with
            // spanCount 1 also takes this single-column path.
            spanCount == 1 -> if (orientation == 0) KtHorizontalDecoration(paddings[0], paddings[1], paddings[2], paddings[3], space, hasHeader) else KtVerticalDecoration(paddings[0], paddings[1], paddings[2], paddings[3], space, hasHeader)
            else -> KtGridDecoration(paddings[0], paddings[1], paddings[2], paddings[3], spanCount, space, hasHeader)
        }
        view.addItemDecoration(view.decoration!!)
        // 刷新和加载更多配置
        isRefresh?.let { refresh ->
            val enable = refresh
            view.isEnableRefresh = enable
            if (!enable) view.refreshLayout?.setOnClickListener(null)
            // With refresh disabled, the list drops its refresh layout reference.
            if (!enable) view.refreshLayout = null
        }
        isLoadMore?.let { more ->
            val enable = more
            view.isEnableLoadMore = enable
            view.uiAdapter?.setEnableLoadMore(enable)
            if (enable) view.uiAdapter?.setOnLoadMoreListener({ view.loadData(false) }, view)
            if (!enable) view.uiAdapter?.setOnLoadMoreListener(null, view)
        }
        isScroll?.let { scroll ->
            val enable = scroll
            view.isScroll = enable
            view.isNestedScrollingEnabled = enable
            // An explicit overScrollMode applied further down overrides this choice, because it
            // runs later.
            if (enable) view.overScrollMode = RecyclerView.OVER_SCROLL_ALWAYS else view.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        // maxWidth and maxHeight come from UiView and are converted like the other dp sizes.
        maxWidth?.let { view.maxWidth = toPx(it) }
        maxHeight?.let { view.maxHeight = toPx(it) }
        scrollBarSize?.let { view.setScrollBarSize(toPx(it)) }
        overScrollMode?.let { view.setOverScrollMode(it) }
        refreshColor?.let {
            // The color is also kept on the view, since createView makes the SwipeRefreshLayout
            // only after initUI returns.
            view.refreshColor = it
            view.refreshLayout?.setColorSchemeColors(it)
        }
        onListScroll?.let {
            view.onListScroll = { dx, dy -> it(view, dx, dy) }
        }
        // Copies datas into a new mutable list, so the adapter does not share the caller's list.
        // This runs last, so the header, decoration and listeners are in place before the first
        // bind.
        datas?.let { view.uiAdapter?.setNewData(it.toMutableList()) }
    }

    override fun createView(context: Context, parent: ViewGroup?): View {
        // A scrollbars value of 1 or 0 picks a layout with vertical or horizontal scrollbars; any
        // other value, null included, builds a plain KtListView.
        val view = when (scrollbars) {
            1 -> LayoutInflater.from(context).inflate(R.layout.kt_recyclerview_vertical, null) as KtListView<BEAN>
            0 -> LayoutInflater.from(context).inflate(R.layout.kt_recyclerview_horizontal, null) as KtListView<BEAN>
            else -> KtListView<BEAN>(context)
        }
        initUI(context, view)
        // The list is configured before it is wrapped, and the returned root is the
        // SwipeRefreshLayout, sized match-parent wide and wrap-content high.
        return if (isRefresh == true) {
            view.refreshLayout = SwipeRefreshLayout(context)
            view.refreshLayout?.isEnabled = true
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.refreshLayout?.addView(view, params)
            addToParent(parent, view.refreshLayout!!)
            view.refreshLayout!!
        } else {
            addToParent(parent, view)
            // When the parent is a KtRefreshLayout, it is handed this list's adapter.
            if (parent is KtRefreshLayout) parent.adapter = view.uiAdapter
            view
        }
    }

    /**
     * The cast holds only when isRefresh is not true, since otherwise createView returns the
     * SwipeRefreshLayout.
     */
    fun createListView(context: Context, parent: ViewGroup? = null) = createView(context, parent) as KtListView<BEAN>
}
