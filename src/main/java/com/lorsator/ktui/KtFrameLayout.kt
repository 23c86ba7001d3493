/*
 * A FrameLayout that reads optional corner, press-fade and link settings from XML and can rebuild
 * its children from a UiFrameLayout builder block. XML construction hands a TypedArray to initXML,
 * which applies each setting only when present and then recycles it. The isAlphaClick flag is read
 * by both dispatchSetPressed and setEnabled, which set alpha before calling the superclass.
 * Assigning link installs a click listener that forwards the context and the link string to
 * KtUi.onLink.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.util.KtCornerProvider

/***
 * <com.lorsator.ktui.KtFrameLayout
 *      android:layout_width=""
 *      android:layout_height=""
 *      kt_corner=""                                //圆角大小
 *      kt_cornerDirect=""                          //圆角方向
 *      kt_isAlphaClick="true/false"                //点击是否变透明
 *      kt_link=""                                  //跳转链接
 * />
 */

open class KtFrameLayout : FrameLayout {
    /**
     * Making the view clickable lets it receive pressed state, so dispatchSetPressed can fade it;
     * assigning false also turns clickability off, whatever listener was attached before.
     */
    var isAlphaClick = false
        set(value) {
            field = value
            isClickable = value
        }

    /**
     * Each assignment replaces the listener with one that captures this value; if KtUi.onLink is
     * null when the click fires, nothing happens.
     */
    var link = ""
        set(value) {
            field = value
            setKtDelayClickListener {
                KtUi.onLink?.invoke(context,value)
            }
        }

    /**
     * A view built in code has no attributes, so initXML receives null and applies nothing.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.KtFrameLayout).apply {
            initXML(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.KtFrameLayout, defStyleAttr, 0).apply {
            initXML(this)
        }
    }

    private fun initXML(obtainStyledAttributes: TypedArray? = null) {
        obtainStyledAttributes?.apply {
            if (hasValue(R.styleable.KtFrameLayout_kt_corner)) {
                // The dimension is truncated, so 8.6px becomes a radius of 8.
                val corner = getDimensionOrThrow(R.styleable.KtFrameLayout_kt_corner).toInt()
                // kt_cornerDirect is used directly as an index into KtDirects, with 4 when unset.
                val direct = KtDirects[getInt(R.styleable.KtFrameLayout_kt_cornerDirect, 4)]
                outlineProvider = KtCornerProvider(corner, direct, this@KtFrameLayout)
            }
            if (hasValue(R.styleable.KtFrameLayout_kt_isAlphaClick)) {
                isAlphaClick = getBooleanOrThrow(R.styleable.KtFrameLayout_kt_isAlphaClick)
            }
            if (hasValue(R.styleable.KtFrameLayout_kt_link)) {
                link = getStringOrThrow(R.styleable.KtFrameLayout_kt_link)
            }
            recycle()
        }
    }

    /**
     * Calling this again discards all current children; the block configures a fresh
     * UiFrameLayout, whose initUI then receives the context and this view.
     */
    fun initUI(id: String? = null, block: (UiFrameLayout.() -> Unit)? = null) {
        removeAllViews()
        val ui = UiFrameLayout(id)
        block?.invoke(ui)
        ui.initUI(context,this)
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            alpha = if (pressed || !isEnabled) 0.75f else 1f
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            alpha = if (enabled) 1f else 0.75f
        }
        super.setEnabled(enabled)
    }
}
