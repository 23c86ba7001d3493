/*
 * Specializes UiLinearList for JSONObject items by building a KtLinearJsonListView, configuring it
 * through the inherited initUI, and then attaching it to the parent.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.ViewGroup
import org.json.JSONObject

open class UiLinearJsonList(id: String? = null) : UiLinearList<JSONObject>(id) {

    override fun createView(context: Context, parent: ViewGroup?): KtLinearJsonListView {
        val view = KtLinearJsonListView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

}
