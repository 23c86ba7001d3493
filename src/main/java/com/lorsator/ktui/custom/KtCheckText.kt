/*
 * Extends KtTextView into a checkable text whose image reflects two flags, checked and enabled.
 * Every constructor ends in initXML, which installs the toggling click listener and, when XML
 * attributes exist, reads corner, image, color, size and state values before recycling the
 * TypedArray. Assigning isChecked or isEnable runs notifyCheck, which picks one of three image and
 * color pairs and refreshes the image; isChecked also fires onCheck.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getResourceIdOrThrow
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.R
import com.lorsator.ktui.KtDirects
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtCornerProvider

/**
 * 带勾的文本框
 */
open class KtCheckText : KtTextView {
    /**
     * Images start as drawable name Strings and become resource id Ints when XML supplies them;
     * setNowImage routes each kind to image or imageRes.
     */
    internal var checkImage0: Any = "kt_icon_check_0"
    internal var checkImage1: Any = "kt_icon_check_1"
    internal var checkImage2: Any = "kt_icon_check_2"
    /**
     * Slot 0 is used for unchecked in either state, slot 1 for checked and enabled, and slot 2 for
     * checked and disabled.
     */
    internal var checkColor0: Int = KtColor.textLight
    internal var checkColor1: Int = KtColor.main
    internal var checkColor2: Int = KtColor.gray
    /**
     * Every assignment, even of the same value, refreshes the image and fires onCheck, so setting
     * true twice invokes the callback twice.
     */
    var isChecked = false
        set(value) {
            field = value
            notifyCheck()
            onCheck?.invoke(value)
        }
    internal var onCheck: ((Boolean) -> Unit)? = null

    /**
     * Disabling never fires onCheck; it only moves a checked view to slot 2 and stops the click
     * listener from toggling.
     */
    var isEnable = true
        set(value) {
            field = value
            notifyCheck()
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtCheckText))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtCheckText, defStyleAttr, 0))
    }

    private fun initXML(typedArray: TypedArray? = null) {
        // isEnable is read at click time, so a later disable blocks toggling; exceptions from
        // toggle or onCheck are logged instead of thrown.
        setOnClickListener {
            try {
                if (isEnable) {
                    toggle()
                }
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "" + e)
            }
        }
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_corner)) {
                val corner =
                    typedArray.getDimensionOrThrow(R.styleable.KtCheckText_kt_corner).toInt()
                // cornerDirect defaults to 4 when absent and is used as an index into KtDirects.
                val direct = KtDirects[typedArray.getInt(
                    R.styleable.KtCheckText_kt_cornerDirect,
                    4
                )]
                outlineProvider = KtCornerProvider(corner, direct, this)
            }
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_isAlphaClick)) {
                isAlphaClick = typedArray.getBooleanOrThrow(
                    R.styleable.KtCheckText_kt_isAlphaClick
                )
            }

            // 图片
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_image0)) {
                checkImage0 =
                    typedArray.getResourceIdOrThrow(R.styleable.KtCheckText_kt_check_image0)
            }
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_image1)) {
                checkImage1 =
                    typedArray.getResourceIdOrThrow(R.styleable.KtCheckText_kt_check_image1)
            }
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_image2)) {
                checkImage2 =
                    typedArray.getResourceIdOrThrow(R.styleable.KtCheckText_kt_check_image2)
            }
            // 颜色
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_color0)) {
                checkColor0 =
                    typedArray.getColorOrThrow(R.styleable.KtCheckText_kt_check_color0)
            }
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_color1)) {
                checkColor1 =
                    typedArray.getColorOrThrow(R.styleable.KtCheckText_kt_check_color1)
            }
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_check_color2)) {
                checkColor2 =
                    typedArray.getColorOrThrow(R.styleable.KtCheckText_kt_check_color2)
            }

            // Whenever attributes are given, these sizes fall back to ktPx of 1, 15, 15 and 6 if
            // not set in XML.
            imageTop = typedArray.getDimensionPixelOffset(
                R.styleable.KtCheckText_kt_imageTop, ktPx(1.0)
            )
            imageWidth = typedArray.getDimensionPixelOffset(
                R.styleable.KtCheckText_kt_imageWidth, ktPx(15.0)
            )
            imageHeight = typedArray.getDimensionPixelOffset(
                R.styleable.KtCheckText_kt_imageHeight, ktPx(15.0)
            )
            imagePadding = typedArray.getDimensionPixelOffset(
                R.styleable.KtCheckText_kt_imagePadding, ktPx(6.0)
            )
            if (typedArray.hasValue(R.styleable.KtCheckText_kt_isEnable)) {
                isEnable =
                    typedArray.getBooleanOrThrow(R.styleable.KtCheckText_kt_isEnable)
            }
            // Always assigned, defaulting to false, so an XML-built view runs notifyCheck at least
            // once; onCheck is still null here, so no callback fires.
            isChecked = typedArray.getBoolean(
                R.styleable.KtCheckText_kt_isChecked, false
            )
            typedArray.recycle()
        }
    }

    /**
     * 切换当前状态
     */
    fun toggle() {
        this.isChecked = !this.isChecked
    }

    /**
     * Example: enabled and checked shows checkImage1 tinted checkColor1, disabled and checked
     * shows checkImage2 with checkColor2, and unchecked shows slot 0 whatever isEnable is.
     */
    fun notifyCheck() {
        if (isEnable) {
            if (isChecked) {
                setNowImage(checkImage1)
                imageColor = checkColor1
            } else {
                setNowImage(checkImage0)
                imageColor = checkColor0
            }
        } else {
            if (isChecked) {
                setNowImage(checkImage2)
                imageColor = checkColor2
            } else {
                setNowImage(checkImage0)
                imageColor = checkColor0
            }
        }
        notifyImage()
    }

    /**
     * Any non-Int, including null or a String name, goes to image and clears imageRes, so only one
     * source is set at a time.
     */
    private fun setNowImage(img: Any?) {
        if (img is Int) {
            imageRes = img
            image = null
        } else {
            image = img
            imageRes = null
        }
    }

    /**
     * Detaches the callback around the assignment and restores it afterward, so the image updates
     * but the listener is not notified.
     */
    fun setCheckedNoOn(isChecked: Boolean) {
        val onCheck = onCheck
        this.onCheck = null
        this.isChecked = isChecked
        this.onCheck = onCheck
    }

    fun setOnCheck(onCheck: (Boolean) -> Unit) {
        this.onCheck = onCheck
    }
}
