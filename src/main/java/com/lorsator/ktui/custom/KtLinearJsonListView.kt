/*
 * Fixes the row type of KtLinearListView to JSONObject. The constructors only forward to the
 * parent's matching ones and add no behaviour.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import org.json.JSONObject

/**
 * A KtLinearListView of JSON rows.
 */
open class KtLinearJsonListView : KtLinearListView<JSONObject> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
