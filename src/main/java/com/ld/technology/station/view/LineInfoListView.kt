package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet

/**
 * Read-only route site list: a LineEditListView in info mode (no add, delete or edit).
 */
class LineInfoListView : LineEditListView {

    constructor(context: Context) : super(context) {
        isInfo = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isInfo = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isInfo = true
    }
}
