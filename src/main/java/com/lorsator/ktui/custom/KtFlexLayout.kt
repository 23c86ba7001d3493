/*
 * Extends FlexboxLayout with XML-driven corner clipping, press dimming and a link whose clicks go
 * to KtUi.onLink. Constructors call initXML, which reads those attributes and recycles the
 * TypedArray, while initUI clears the children and rebuilds them from a UiFlexLayout description.
 * Divider setters take a UiShape or any value turned into a string and loaded through
 * preLoadCallback.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.google.android.flexbox.FlexboxLayout
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.KtDirects
import com.lorsator.ktui.preLoadCallback
import com.lorsator.ktui.R
import com.lorsator.ktui.setKtDelayClickListener
import com.lorsator.ktui.util.KtCornerProvider
import com.lorsator.ktui.util.UiShape

open class KtFlexLayout : FlexboxLayout {
    /**
     * Either value also writes isClickable, so false makes the view unclickable even if a click
     * listener was set earlier.
     */
    var isAlphaClick = false
        set(value) {
            field = value
            isClickable = value
        }
    /**
     * Each assignment replaces the click listener; the captured value is passed on, and nothing
     * runs while KtUi.onLink is null.
     */
    var link: String = ""
        set(value) {
            field = value
            this.setKtDelayClickListener {
                KtUi.onLink?.invoke(context, value)
            }
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtFlexLayout))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtFlexLayout, defStyleAttr, 0))
    }

    fun initUI(
        id: String? = null,
        block: (UiFlexLayout.() -> Unit)? = null
    ) {
        // Children are removed first, so a second call replaces the content rather than appending;
        // the block configures the description before it builds into this view.
        removeAllViews()
        val uiFlexLayout = UiFlexLayout(id)
        block?.invoke(uiFlexLayout)
        uiFlexLayout.initUI(context, this)
    }

    private fun initXML(typedArray: TypedArray? = null) {
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.KtFlexLayout_kt_corner)) {
                val corner =
                    typedArray.getDimensionOrThrow(R.styleable.KtFlexLayout_kt_corner).toInt()
                val direct = KtDirects[typedArray.getInt(
                    R.styleable.KtFlexLayout_kt_cornerDirect,
                    4
                )]
                outlineProvider = KtCornerProvider(corner, direct, this)
            }
            if (typedArray.hasValue(R.styleable.KtFlexLayout_kt_isAlphaClick)) {
                isAlphaClick = typedArray.getBooleanOrThrow(
                    R.styleable.KtFlexLayout_kt_isAlphaClick
                )
            }
            if (typedArray.hasValue(R.styleable.KtFlexLayout_kt_link)) {
                link = typedArray.getStringOrThrow(R.styleable.KtFlexLayout_kt_link)
            }
            typedArray.recycle()
        }
    }

    /**
     * The V setter writes the horizontal divider drawable and mode, the H setter the vertical
     * ones; a null mode defaults to LinearLayout.SHOW_DIVIDER_MIDDLE.
     */
    fun setDividerV(divider: Any, showDividerV: Int? = null) {
        if (divider is UiShape) {
            dividerDrawableHorizontal = divider.createDrawable();
        } else {
            // Non-UiShape dividers go through toString, and the drawable is assigned only when
            // preLoadCallback invokes the callback, while the show mode is set right away.
            divider.toString().preLoadCallback(context) {
                dividerDrawableHorizontal = it
            }
        }
        showDividerHorizontal = (showDividerV ?: LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    fun setDividerH(divider: Any, showDividerH: Int? = null) {
        if (divider is UiShape) {
            dividerDrawableVertical = divider.createDrawable();
        } else {
            divider.toString().preLoadCallback(context) {
                dividerDrawableVertical = it
            }
        }
        showDividerVertical = (showDividerH ?: LinearLayout.SHOW_DIVIDER_MIDDLE);
    }


    /**
     * With alpha dimming on, a pressed or disabled view drops to 0.75 alpha and returns to 1
     * otherwise; with it off, alpha is left untouched.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            alpha = if (pressed || !isEnabled) {
                0.75f
            } else {
                1f
            }
        }
        super.dispatchSetPressed(pressed)
    }

    /**
     * Applies the same 0.75 or 1 alpha rule to the enabled flag before delegating.
     */
    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            alpha = if (enabled) {
                1f
            } else {
                0.75f
            }
        }
        super.setEnabled(enabled)
    }
}
