/*
 * Builds a card panel for license images: two picture slots in the first row, an optional third
 * slot, and a tip line underneath. Each constructor calls initXML, which declares the child tree
 * with the ktui builders and attaches it to this layout. The public image and text properties find
 * those children by their string ids on first access. Callers fill the images and tip text through
 * these properties after construction.
 */
package com.ld.item_card.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import com.ld.item_card.R
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_GridLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor

class CardLicenseImageView : KtLinearLayout {


    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initXML()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        initXML()
    }


    /**
     * Lookups are lazy, so they run only after initXML has attached the children; each string here
     * must match an id set in initXML, or the cast fails on first use.
     */
    val image1: KtImageView by lazy { findView("image1") as KtImageView }
    val image2: KtImageView by lazy { findView("image2") as KtImageView }
    val image3: KtImageView by lazy { findView("image3") as KtImageView }

    val textTip: KtTextView by lazy { findView("textTip") as KtTextView }

    private fun initXML() {
        // The whole tree is passed to initUI with this view as the parent, so every child below
        // lives inside this CardLicenseImageView.
        ui_LinearLayout {

            paddingBottom = 10
            gravity = Gravity.CENTER_HORIZONTAL
            bgRes = R.drawable.shape_white_corner5

            ui_GridLayout {
                width = -1
                marginTop = 11
                // With two columns, image1 and image2 fill the first row, and image3 wraps onto a
                // second row once it is made visible.
                columnCount = 2
                paddingH = 10

                ui_Image {
                    id = "image1"
                    // A width of 0 with a column weight of 1.0 makes the columns split the grid
                    // width equally.
                    width = 0
                    height = 0
                    rate = 0.624
                    layoutColumnWeight = 1.0
                    margin = 5
                    scaleType = ImageView.ScaleType.CENTER_CROP

                    corner = 5
                    open = true
                    bg = KtColor.bg
                    src = KtColor.bg

                }
                ui_Image {
                    id = "image2"
                    width = 0
                    height = 0
                    rate = 0.624
                    layoutColumnWeight = 1.0
                    margin = 5
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    corner = 5
                    open = true
                    bg = KtColor.bg
                    src = KtColor.bg
                }
                ui_Image {
                    id = "image3"
                    width = 0
                    height = 0
                    rate = 0.624
                    layoutColumnWeight = 1.0
                    // The third slot starts hidden, so by default only two images show.
                    visible = false
                    margin = 5
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    corner = 5
                    open = true
                    bg = KtColor.bg
                    src = KtColor.bg
                }
            }
            ui_Text {
                id = "textTip"
                width = -1
                marginTop = 10
                marginBottom = 10
                paddingH = 15
                textSize = 14
                isAutoVisible = true
                text = ""
            }
        }.initUI(context, this)
    }
}
