/*
 * Describes a KtRefreshLayout and its children, then builds it in createView. initUI creates each
 * child view inside the new layout and sets colors only when at least one is configured. It also
 * wraps the stored onLoadData and onRefresh callbacks so that each one receives the layout itself.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.ViewGroup
import com.lorsator.ktui.UiGroup
import com.lorsator.ktui.util.KtColor

/**
 * for the KtRefreshLayout.
 */
open class UiRefreshLayout(
    id: String? = null,
) : UiGroup(id) {


    var refreshTextColor: Int? = null
    var refreshBgColor: Int? = null
    var onRefresh: ((KtRefreshLayout) -> Unit)? = null
    var onLoadData: ((KtRefreshLayout, isLoadMore: Boolean) -> Unit)? = null

    fun onLoadData(onLoadData: KtRefreshLayout.(isLoadMore: Boolean) -> Unit) {
        this.onLoadData = onLoadData
    }

    fun onRefresh(onRefresh: ((KtRefreshLayout) -> Unit)) {
        this.onRefresh = onRefresh
    }

    override var width: Any? = -1

    open fun initUI(context: Context, view: KtRefreshLayout) {
        super.initUI(context, view)
        // Children are created with this view as their parent, before the colors and callbacks are
        // applied.
        for (child in childs) {
            child.createView(context, view)
        }
        // If only one color is set, the other falls back to KtColor: alpha for the background,
        // grayDeep for the text.
        if (refreshTextColor != null || refreshBgColor != null) {
            view.setPrimaryColors(
                refreshBgColor ?: KtColor.alpha,
                refreshTextColor ?: KtColor.grayDeep
            )
        }
        // A null callback leaves the view's listener unset.
        onLoadData?.apply {
            view.setOnLoaData { isLoadMore: Boolean ->
                this(view, isLoadMore)
            }
        }
        onRefresh?.apply {
            view.setOnRefresh {
                this(view)
            }
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtRefreshLayout {
        val view = KtRefreshLayout(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
