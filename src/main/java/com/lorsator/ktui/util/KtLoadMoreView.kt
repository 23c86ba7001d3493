package com.lorsator.ktui.util

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lorsator.ktui.R

/**
 * The row at the end of a UiList while more pages are loading, failed or ended.
 */
class KtLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.kt_load_more

    override fun getLoadingViewId(): Int = R.id.loadMoreLoading

    override fun getLoadFailViewId(): Int = R.id.loadMoreFail

    override fun getLoadEndViewId(): Int = R.id.loadMoreEnd
}
