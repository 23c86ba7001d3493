/*
 * A numeric badge on a text view: setting count updates both the label and the visibility.
 */
package com.ld.library.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ld.library.R
import com.lorsator.mvp.ext_app.px

class PointView : AppCompatTextView {
    var count: Int = 0
        set(value) {
            field = value
            this.visibility = if (field > 0) View.VISIBLE else View.GONE
            this.text = (if (field > 99) "99+" else "$field")
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    private fun initXML() {
        val padding = 5.px()
        setPadding(padding, 0, padding, 0)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 12f
        setBackgroundResource(R.drawable.shape_red_point)
        // Hidden until there is something to show
        if (this.text.trim().toString().isEmpty()) {
            this.visibility = View.GONE
        }
    }
}
