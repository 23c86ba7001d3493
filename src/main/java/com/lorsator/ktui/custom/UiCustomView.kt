/*
 * Wraps a caller-supplied view factory as a UiView: `createView` builds the view, applies the
 * shared UI settings and attaches it to the parent.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorsator.ktui.UiView

class UiCustomView(id: String? = null) : UiView(id) {
    var loadView: (() -> View)? = null

    fun loadView(loadView: () -> View) {
        this.loadView = loadView
    }

    override fun createView(context: Context, parent: ViewGroup?): View {
        // Throws if no factory was set.
        val loadView = this.loadView ?: throw Exception("请实现UiCustomView的loadView方法")
        val v = loadView()
        this.initUI(context, v)
        this.addToParent(parent, v)
        return v
    }
}
