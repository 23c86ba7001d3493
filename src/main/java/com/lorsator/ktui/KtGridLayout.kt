/*
 * A GridLayout with the same XML-driven corner outline, press fade and link click as the other Kt
 * layouts, reading its settings from the KtGriLayout styleable. Constructors that receive an
 * AttributeSet pass the resolved TypedArray to initXML, which runs once during construction. The
 * setters for isAlphaClick and link do the actual work, so assigning them from code later behaves
 * the same as the XML attributes. The initUI function clears the grid and lets a UiGridLayout
 * block describe new content.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.GridLayout
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.util.KtCornerProvider

/***
 * <com.lorsator.ktui.KtGridLayout
 *      android:layout_width=""
 *      android:layout_height=""
 *      kt_corner=""                                //圆角大小
 *      kt_cornerDirect=""                          //圆角方向
 *      kt_isAlphaClick="true/false"                //点击是否变透明
 *      kt_link=""                                  //跳转链接
 * />
 */

open class KtGridLayout : GridLayout {
    /**
     * The setter ties clickability to the flag, because a non-clickable view never gets pressed
     * and would never fade.
     */
    var isAlphaClick = false
        set(value) {
            field = value
            isClickable = value
        }

    /**
     * Setting the same string twice still installs a new listener.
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
        context.obtainStyledAttributes(attrs, R.styleable.KtGriLayout).apply {
            initXML(this)
        }
    }

    /**
     * The styled attributes are resolved against defStyleAttr with no default style resource, so
     * theme defaults can supply values.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.KtGriLayout, defStyleAttr, 0).apply {
            initXML(this)
        }
    }

    /**
     * Each getXOrThrow call is guarded by hasValue, so the throwing variants never fire here;
     * recycle runs last, and the array must not be touched afterwards.
     */
    private fun initXML(obtainStyledAttributes: TypedArray? = null) {
        obtainStyledAttributes?.apply {
            if (hasValue(R.styleable.KtGriLayout_kt_corner)) {
                val corner = getDimensionOrThrow(R.styleable.KtGriLayout_kt_corner).toInt()
                // The raw enum value indexes KtDirects; 4 is used when unset.
                val direct = KtDirects[getInt(R.styleable.KtGriLayout_kt_cornerDirect, 4)]
                outlineProvider = KtCornerProvider(corner, direct, this@KtGridLayout)
            }
            if (hasValue(R.styleable.KtGriLayout_kt_isAlphaClick)) {
                isAlphaClick = getBooleanOrThrow(R.styleable.KtGriLayout_kt_isAlphaClick)
            }
            if (hasValue(R.styleable.KtGriLayout_kt_link)) {
                link = getStringOrThrow(R.styleable.KtGriLayout_kt_link)
            }
            recycle()
        }
    }

    fun initUI(id: String? = null, block: (UiGridLayout.() -> Unit)? = null) {
        removeAllViews()
        val ui = UiGridLayout(id)
        block?.invoke(ui)
        ui.initUI(context,this)
    }

    /**
     * Alpha is set before super, so a pressed or disabled view shows 0.75 and only an enabled,
     * released one returns to 1.
     */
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
