/*
 * Holds itemUI and itemConvert on the node and copies them onto the KtBannerView when createView
 * builds it.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.view.ViewGroup
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.UiFrameLayout
import com.lorsator.ktui.UiView

/**
 * for the KtBannerView.
 */
open class UiBannerView(id: String? = null) : UiView(id) {
    var itemUI: UiFrameLayout? = null
    var itemConvert: (KtFrameLayout.(data: BannerBean, index: Int) -> Unit)? = null

    /**
     * Same as assigning itemConvert, but written as a call that takes a trailing lambda inside the
     * builder block.
     */
    fun itemConvert(itemConvert: KtFrameLayout.(data: BannerBean, index: Int) -> Unit) {
        this.itemConvert = itemConvert
    }

    open fun initUI(context: Context, view: KtBannerView) {
        super.initUI(context, view)
        // Copied by reference at build time, so reassigning either field on the node afterwards
        // does not reach a view already built.
        view.itemUI = itemUI
        view.itemConvert = itemConvert
    }

    override fun createView(context: Context, parent: ViewGroup?): KtBannerView {
        val view = KtBannerView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
