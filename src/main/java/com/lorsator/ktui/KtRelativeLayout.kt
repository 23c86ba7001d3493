/*
 * A RelativeLayout set up from XML with corner clipping, alpha dimming while pressed or disabled,
 * and a link whose clicks go to KtUi.onLink. initUI rebuilds the children from a UiRelativeLayout
 * description. It clears the existing views, lets the block fill the description, and then has the
 * description build its views into this layout.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.util.KtCornerProvider

open class KtRelativeLayout : RelativeLayout {

    /**
     * 透明点击
     */
    var isAlphaClick: Boolean = false
        set(value) {
            field = value
            isClickable = value
        }

    /**
     * The setter installs a click listener that passes the context and this value to KtUi.onLink;
     * if onLink was never set, a click does nothing.
     */
    var link:String=""
        set(value) {
            field = value
            setKtDelayClickListener {
                KtUi.onLink?.invoke(context, value)
            }
        }

    /**
     * Without attributes, no corner, alpha click or link is applied.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtRelativeLayout))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtRelativeLayout,defStyleAttr,0))
    }

    private fun initXML(typedArray: TypedArray?=null){
        typedArray?.let {
            if (typedArray.hasValue(R.styleable.KtRelativeLayout_kt_corner)) {
                val corner = typedArray.getDimensionOrThrow(R.styleable.KtRelativeLayout_kt_corner).toInt()
                // The direction index picks an entry of KtDirects, as in KtRecyclerView.
                val direct = typedArray.getInt(R.styleable.KtRelativeLayout_kt_cornerDirect,4)
                outlineProvider = KtCornerProvider(corner, KtDirects[direct],this)
            }
            if (typedArray.hasValue(R.styleable.KtRelativeLayout_kt_isAlphaClick)) isAlphaClick = typedArray.getBooleanOrThrow(R.styleable.KtRelativeLayout_kt_isAlphaClick)
            // Assigning through the setter means a link given in XML also installs the click
            // listener.
            if (typedArray.hasValue(R.styleable.KtRelativeLayout_kt_link)) link = typedArray.getStringOrThrow(R.styleable.KtRelativeLayout_kt_link)


            typedArray.recycle()
        }
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            // Uses the same rule as KtRecyclerView: 0.75 alpha while pressed or disabled, 1.0
            // otherwise.
            alpha = if (pressed) 0.75f else if (!isEnabled) 0.75f else 1.0f
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) alpha = if (enabled) 1.0f else 0.75f
        super.setEnabled(enabled)
    }

    /**
     * Removes the current children first, so each call replaces the content instead of adding to
     * it; a null block builds from an unchanged description with the given id.
     */
    fun initUI(id:String?=null,block: (UiRelativeLayout.() -> Unit)?=null){
        removeAllViews()
        val uiLayout = UiRelativeLayout(id)
        block?.apply { invoke(uiLayout) }
        uiLayout.initUI(context,this)
    }
}
