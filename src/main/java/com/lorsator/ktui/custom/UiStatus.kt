/*
 * Maps a UiStatus to a plain KtStatusView. createView calls no initUI before attaching the view to
 * its parent.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.ViewGroup
import com.lorsator.ktui.UiView

/**
 * for the KtStatusView.
 */
open class UiStatus(
    id: String? = null,
) : UiView(id) {

    override fun createView(context: Context, parent: ViewGroup?): KtStatusView {
        val view = KtStatusView(context)
        addToParent(parent, view)
        return view
    }

}
