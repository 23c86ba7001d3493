/*
 * Turns a grid layout node into a KtGridLayout: the shared settings, alpha click and the optional
 * column and row counts are applied, then each child is built into it in order.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.ViewGroup

/**
 * for the KtGridLayout.
 */
open class UiGridLayout(id: String? = null) : UiGroup(id) {
    open var columnCount: Int? = null
    open var rowCount: Int? = null

    open fun initUI(context: Context, view: KtGridLayout) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        // The counts are set before any child is created, so the grid has its size when the
        // children are added.
        columnCount?.let { view.columnCount = it }
        rowCount?.let { view.rowCount = it }
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtGridLayout {
        val view = KtGridLayout(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
