package com.lorsator.ktui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ImageView

/**
 * for the KtImageView. src is shown by its prefix (see ImageView.src), or an Int as a colour; srcRes is a resource id;
 * rate sets the height to width * rate once the width is known; open lets a tap open the image
 * through KtUi.onImageOpen.
 */
open class UiImage(id: String? = null) : UiView(id) {
    open var src: Any? = null
    open var srcRes: Int? = null
    open var scaleType: ImageView.ScaleType? = null
    open var colorFilter: Int? = null
    open var rate: Double? = null
    open var open: Boolean? = null

    open fun initUI(context: Context, view: KtImageView) {
        super.initUI(context, view)
        isAlphaClick?.let { view.setAlphaClick(it) }
        scaleType?.let { view.scaleType = it }
        srcRes?.let { view.setImageResource(it) }
        src?.let { if (it is Int) view.setImageDrawable(ColorDrawable(it)) else view.src = it.toString() }
        colorFilter?.let { view.setColorFilter(it) }
        rate?.let { view.rate = it }
        open?.let { view.setOpen(it) }
    }

    override fun createView(context: Context, parent: ViewGroup?): KtImageView {
        val view = KtImageView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }
}
