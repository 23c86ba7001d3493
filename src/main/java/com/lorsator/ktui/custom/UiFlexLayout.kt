/*
 * Turns a UiFlexLayout node into a KtFlexLayout. initUI applies the group settings and sets the
 * divider when it resolves to a drawable, then creates the children inside. createView calls
 * initUI before addToParent.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.lorsator.ktui.UiGroup
import com.lorsator.ktui.util.UiShape

/**
 * for the KtFlexLayout: children wrap onto new lines. divider is a UiShape or the name of a
 * mipmap, drawn between the children both ways.
 */
open class UiFlexLayout(id: String? = null) : UiGroup(id) {
    open var divider: Any? = null

    open fun initUI(context: Context, view: KtFlexLayout) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        divider?.let {
            val drawable = if (it is UiShape) it.createDrawable() else {
                // Any value that is not a UiShape is used through toString() as a mipmap name in
                // the app's package. getIdentifier returns 0 when no such resource exists, and
                // then no divider is set.
                val res = context.resources.getIdentifier(it.toString(), "mipmap", context.packageName)
                if (res == 0) null else context.resources.getDrawable(res, null)
            }
            if (drawable != null) {
                view.setDividerDrawable(drawable)
                // SHOW_DIVIDER_MIDDLE draws the divider only between items, not before the first
                // or after the last.
                view.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
            }
        }
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtFlexLayout {
        val view = KtFlexLayout(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
