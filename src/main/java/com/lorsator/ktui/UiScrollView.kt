/*
 * Turns a UiScrollView node into a ScrollView. createView builds it, and initUI applies the
 * group's settings and then creates each child inside it. addToParent runs last.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * A vertical ScrollView around its children (a ScrollView takes one child).
 */
open class UiScrollView(id: String? = null) : UiGroup(id) {

    open fun initUI(context: Context, view: ScrollView) {
        super.initUI(context, view)
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): ScrollView {
        val view = ScrollView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
