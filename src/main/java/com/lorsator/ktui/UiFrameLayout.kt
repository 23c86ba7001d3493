/*
 * Turns a frame layout node into a KtFrameLayout: the shared settings and alpha click are applied,
 * then each child is built into it in the order it was added.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.ViewGroup

/**
 * for the KtFrameLayout.
 */
open class UiFrameLayout(id: String? = null) : UiGroup(id) {

    open fun initUI(context: Context, view: KtFrameLayout) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtFrameLayout {
        val view = KtFrameLayout(context)
        initUI(context, view)
        // The whole subtree is built before this layout is attached to its parent.
        addToParent(parent, view)
        return view
    }
}
