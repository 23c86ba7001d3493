/*
 * Turns a UiRelativeLayout node into a KtRelativeLayout. createView builds the view, fills it
 * through initUI, and only then hands it to addToParent.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.ViewGroup

/**
 * for the KtRelativeLayout; children name their anchors by string id (below, toRightOf, ...).
 */
open class UiRelativeLayout(id: String? = null) : UiGroup(id) {

    open fun initUI(context: Context, view: KtRelativeLayout) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        // Children are created after the group's own settings, in list order, and each is given
        // this view as its parent.
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtRelativeLayout {
        val view = KtRelativeLayout(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
