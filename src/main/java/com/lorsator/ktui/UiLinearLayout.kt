/*
 * Turns a linear layout node into a KtLinearLayout: the shared settings, alpha click, orientation,
 * gravity, divider and divider padding are applied, then each child is built into the layout in
 * the order it was added, and createView finally attaches the layout to its parent.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lorsator.ktui.util.UiShape

/**
 * for the KtLinearLayout. divider is a UiShape or the name of a mipmap; it is shown between
 * the children. The children stack vertically unless an orientation is given.
 */
open class UiLinearLayout(id: String? = null) : UiGroup(id) {
    /**
     * Because the default is VERTICAL and not null, an orientation is always applied unless the
     * field is set back to null.
     */
    open var orientation: Int? = LinearLayout.VERTICAL
    open var gravity: Int? = null
    open var divider: Any? = null
    open var dividerPadding: Any? = null

    fun setOrientation(orientation: Int) { this.orientation = orientation }
    fun setGravity(gravity: Int) { this.gravity = gravity }
    fun setDividerPadding(padding: Int) { dividerPadding = padding }

    open fun initUI(context: Context, view: KtLinearLayout) {
        super.initUI(context, view)
        isAlphaClick?.let { view.isAlphaClick = it }
        orientation?.let { view.orientation = it }
        gravity?.let { view.gravity = it }
        divider?.let {
            // Anything other than a UiShape is looked up by its text as a mipmap name; an unknown
            // name gives id 0, and then no divider is set at all.
            val drawable = if (it is UiShape) it.createDrawable() else {
                val res = context.resources.getIdentifier(it.toString(), "mipmap", context.packageName)
                if (res == 0) null else context.resources.getDrawable(res, null)
            }
            if (drawable != null) {
                view.dividerDrawable = drawable
                // SHOW_DIVIDER_MIDDLE draws the divider only between children, never before the
                // first or after the last.
                view.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }
        }
        dividerPadding?.let { view.dividerPadding = it.dist }
        for (child in childs) {
            child.createView(context, view)
        }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtLinearLayout {
        val view = KtLinearLayout(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
