/*
 * A LinearLayout that adds XML-configurable rounded corners, a translucent pressed or disabled
 * look and a link-forwarding click to the platform layout. Attributes are read once in the
 * constructors through initXML, which applies only the ones present in the KtLinearLayout
 * styleable and then recycles the array. Here alone a transparent background is set when none
 * exists before the corner outline provider is installed. The isAlphaClick flag couples
 * clickability, pressed alpha and enabled alpha, and initUI rebuilds children from a
 * UiLinearLayout block.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.util.KtCornerProvider

/***
 * <com.lorsator.ktui.KtLinearLayout
 *      android:layout_width=""
 *      android:layout_height=""
 *      kt_corner=""                                //圆角大小
 *      kt_cornerDirect=""                          //圆角方向
 *      kt_isAlphaClick="true/false"                //点击是否变透明
 *      kt_link=""                                  //跳转链接
 * />
 */

open class KtLinearLayout : LinearLayout {
    /**
     * False is the default, so a layout without kt_isAlphaClick is not made clickable by this
     * setter and keeps full alpha when pressed.
     */
    var isAlphaClick = false
        set(value) {
            field = value
            isClickable = value
        }

    /**
     * The listener goes through setKtDelayClickListener and passes the view's context with the
     * captured string to KtUi.onLink.
     */
    var link = ""
        set(value) {
            field = value
            setKtDelayClickListener {
                KtUi.onLink?.invoke(context,value)
            }
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.KtLinearLayout).apply {
            initXML(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.KtLinearLayout, defStyleAttr, 0).apply {
            initXML(this)
        }
    }

    /**
     * Corner, alpha-click and link are applied in that order, so the link listener is installed
     * after clickability has been set.
     */
    private fun initXML(obtainStyledAttributes: TypedArray? = null) {
        obtainStyledAttributes?.apply {
            if (hasValue(R.styleable.KtLinearLayout_kt_corner)) {
                val corner = getDimensionOrThrow(R.styleable.KtLinearLayout_kt_corner).toInt()
                // kt_cornerDirect indexes KtDirects directly, with 4 when unset.
                val direct = KtDirects[getInt(R.styleable.KtLinearLayout_kt_cornerDirect, 4)]
                // A background already given in XML is kept; only a missing one is replaced with
                // transparent.
                if (background == null) {
                    setBackgroundColor(Color.TRANSPARENT)
                }
                outlineProvider = KtCornerProvider(corner, direct, this@KtLinearLayout)
            }
            if (hasValue(R.styleable.KtLinearLayout_kt_isAlphaClick)) {
                isAlphaClick = getBooleanOrThrow(R.styleable.KtLinearLayout_kt_isAlphaClick)
            }
            if (hasValue(R.styleable.KtLinearLayout_kt_link)) {
                link = getStringOrThrow(R.styleable.KtLinearLayout_kt_link)
            }
            recycle()
        }
    }

    /**
     * The block is optional; with null, the layout is just emptied and an unconfigured
     * UiLinearLayout still gets its initUI call.
     */
    fun initUI(id: String? = null, block: (UiLinearLayout.() -> Unit)? = null) {
        removeAllViews()
        val ui = UiLinearLayout(id)
        block?.invoke(ui)
        ui.initUI(context,this)
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            alpha = if (pressed || !isEnabled) 0.75f else 1f
        }
        super.dispatchSetPressed(pressed)
    }

    /**
     * Example: with isAlphaClick true, setEnabled(false) drops alpha to 0.75, and a later release
     * keeps it there because dispatchSetPressed also checks isEnabled.
     */
    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            alpha = if (enabled) 1f else 0.75f
        }
        super.setEnabled(enabled)
    }
}
