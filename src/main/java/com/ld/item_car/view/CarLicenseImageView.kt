/*
 * Builds a white rounded card with a two-column grid of three images and a tip line below, all
 * declared through the ktui DSL. Every constructor calls initXML, so the view tree exists before
 * any of the lazy properties is read. Those properties look views up by the string ids set in the
 * DSL, so ids on both sides must match.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import com.ld.item_car.R
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_GridLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor

class CarLicenseImageView : KtLinearLayout {
    /**
     * Each constructor builds the tree itself, since the lazy lookups below need it in place.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * Resolved once on first read by the id given in initXML, then cached; renaming an id on only
     * one side breaks the lookup.
     */
    val image1 by lazy { findView("image1") as KtImageView }
    val image2 by lazy { findView("image2") as KtImageView }
    val image3 by lazy { findView("image3") as KtImageView }

    /**
     * Looked up the same way, by the id given to the text in initXML.
     */
    val textTip by lazy { findView("textTip") as KtTextView }

    /**
     * The DSL block describes the layout, and initUI at the end inflates it into this view with
     * the current context.
     */
    private fun initXML() {
        ui_LinearLayout {
            paddingBottom = 10
            gravity = Gravity.CENTER_HORIZONTAL
            bgRes = R.drawable.shape_white_corner5

            ui_GridLayout {
                // -1 is Android's MATCH_PARENT value, so the grid spans the card's full width.
                width = -1
                marginTop = 11
                columnCount = 2
                paddingH = 10

                ui_Image {
                    id = "image1"
                    // Zero width with column weight 1.0 lets the grid split each row evenly
                    // between its two columns.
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
                // The third image starts hidden
                ui_Image {
                    id = "image3"
                    width = 0
                    height = 0
                    rate = 0.624
                    layoutColumnWeight = 1.0
                    // With two columns this image falls on a second row, under the first image.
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
