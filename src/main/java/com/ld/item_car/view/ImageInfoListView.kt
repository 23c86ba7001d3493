package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.ImageView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.util.KtColor

/**
 * Read-only grid of images, two to a row. An entry is a URL or a mipmap name; a tap opens the image.
 */
class ImageInfoListView : GridLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        columnCount = 2
    }

    fun setData(list: ArrayList<String>) {
        removeAllViews()
        list.forEach { url ->
            ui_Image {
                width = 0
                height = 0
                rate = 0.624
                layoutColumnWeight = 1.0
                margin = 5
                scaleType = ImageView.ScaleType.CENTER_CROP
                corner = 5
                open = true
                bg = KtColor.bg
                src = url
            }.createView(context, this)
        }
    }
}
