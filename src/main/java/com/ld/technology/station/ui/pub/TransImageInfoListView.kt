/*
 * Shows a row of fixed 70-square cropped photos. Assigning data stores the list and rebuilds the
 * row from it, and setData only assigns data.
 */
package com.ld.technology.station.ui.pub

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.ld.library.dialog.scalePhotoList
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.ui_Image

/**
 * Read-only row of transport photos (the viewing side of PostTransImageListView); a tap opens
 * them full screen at the tapped one.
 */
class TransImageInfoListView : KtLinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var data: List<String> = listOf()
        set(value) {
            field = value
            initUI {
                value.forEachIndexed { index, url ->
                    ui_Image {
                        width = 70
                        height = 70
                        marginRight = 8
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        src = url
                        // Each thumbnail passes its own index and the whole list, so the viewer
                        // opens at the tapped photo and can page through the rest.
                        onClick { context.scalePhotoList(index, value) }
                    }
                }
            }
        }

    fun setData(list: ArrayList<String>) {
        data = list
    }
}
