/*
 * Extends the platform Button with attribute-driven setup. Constructors that receive attributes
 * read the KtButton styleable set once in initXML, which applies rounded-corner outlines,
 * pressed-alpha feedback, a link click action and auto-hiding text, then recycles the array. Alpha
 * feedback lives in the dispatchSetPressed and setEnabled overrides. Text-alpha feedback turns a
 * plain color into a three-state ColorStateList in setTextColor. autoText sends text writes
 * through visibility logic, and setTextListener registers a KtUi text watcher lazily.
 */
package com.lorsator.ktui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getStringOrThrow
import com.lorsator.ktui.util.KtCornerProvider

@SuppressLint("ClickableViewAccessibility")
open class KtButton : Button {
    //是否有透明点击效果（非白色背景的时候使用）
    var isAlphaClick = false
        set(value) {
            // Turning the effect on also makes the button clickable, and turning it off makes it
            // non-clickable.
            field = value
            this.isClickable = value
        }

    //是否有透明点击效果（变色文字使用）
    var isAlphaTextClick = false
        set(value) {
            field = value
            this.isClickable = value
        }
    //Text为空时不显示
    var isAutoVisible = false

    /**
     * Lazy, so the watcher is registered only on first access; later setTextListener calls just
     * replace onText.
     */
    private val addTextChanged by lazy {
        KtUi.addTextChangedWatcher(this)
    }
    internal var onText: ((String) -> Unit)? = null

    var status = 0

    var link = ""
        set(value) {
            // Each assignment installs a new delayed click listener that passes this value to
            // KtUi.onLink; the default value installs none.
            field = value
            this.setKtDelayClickListener {
                KtUi.onLink?.invoke(context, value)
            }
        }

    constructor(context: Context) : super(context) {
        // Code-only construction has no attributes, so initXML receives null and does nothing.
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.KtButton).apply {
            initXML(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.KtButton, defStyleAttr, 0).apply {
            initXML(this)
        }
    }

    private fun initXML(typedArray: TypedArray? = null) {
        typedArray?.apply {
            if (hasValue(R.styleable.KtButton_kt_corner)) {
                val corner = getDimensionOrThrow(R.styleable.KtButton_kt_corner).toInt()
                // Uses index 4 of KtDirects when kt_cornerDirect is not set.
                val direct = KtDirects[getInt(R.styleable.KtButton_kt_cornerDirect, 4)]
                this@KtButton.outlineProvider = KtCornerProvider(corner, direct, this@KtButton)
            }
            if (hasValue(R.styleable.KtButton_kt_isAlphaClick)) {
                this@KtButton.isAlphaClick =
                    getBooleanOrThrow(R.styleable.KtButton_kt_isAlphaClick)
            }
            if (hasValue(R.styleable.KtButton_kt_isAlphaTextClick)) {
                this@KtButton.isAlphaTextClick =
                        getBooleanOrThrow(R.styleable.KtButton_kt_isAlphaTextClick)//仅有文字时的效果
                // Reapplies the current color so the setTextColor override builds the state list
                // now that the flag is set.
                this@KtButton.setTextColor(this@KtButton.currentTextColor)
            }
            if (hasValue(R.styleable.KtButton_kt_link)) {
                link = getStringOrThrow(R.styleable.KtButton_kt_link)
            }
            if (hasValue(R.styleable.KtButton_kt_isAutoVisible)) {
                isAutoVisible = getBooleanOrThrow(R.styleable.KtButton_kt_isAutoVisible)
            }
            // Read after kt_isAutoVisible and forces it to true, so an explicit false is
            // overridden whenever auto text is given.
            if (hasValue(R.styleable.KtButton_kt_autoText)) {
                isAutoVisible = true
                autoText = getStringOrThrow(R.styleable.KtButton_kt_autoText)
            }
            // Recycled here, so the array must not be used after initXML returns.
            recycle()
        }
    }


    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            // Pressed or disabled gives 0.75; only a released, enabled button returns to 1.
            this.alpha = if (!pressed && this.isEnabled) 1f else 0.75f
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            this.alpha = if (enabled) 1f else 0.75f
        }
        super.setEnabled(enabled)
    }

    override fun setTextColor(color: Int) {
        if (isAlphaTextClick) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed), //Normal
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),  //Down
                intArrayOf(-android.R.attr.state_enabled)                                //Disable
            )
            // Keeps the RGB bits of color and derives one color shared by the pressed and disabled
            // states.
            val alphaDown = (color and 0xffffff) - 1442840576
            val fonts = intArrayOf(color, alphaDown, alphaDown)
            // Calls the ColorStateList overload, not this method, so there is no recursion;
            // entries match in order, so a disabled button takes the third color.
            setTextColor(ColorStateList(states, fonts))
        } else {
            super.setTextColor(color)
        }
    }

    fun setTextListener(onText: (String) -> Unit) {
        this.onText = onText
        // Reading the lazy property triggers the one-time registration.
        addTextChanged
    }

    fun setBold(bold: Boolean) {
        setTypeface(if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }

    fun setItalic(italic: Boolean) {
        // Always starts from Typeface.DEFAULT, so it drops any bold set by setBold.
        setTypeface(Typeface.DEFAULT, if (italic) Typeface.ITALIC else Typeface.NORMAL)
    }

    //下划线，删除线，加粗
    fun setTextStyle(textStyle: String) {
        // Replaces all paint flags instead of adding one, so styles don't combine; an unknown
        // value clears any earlier underline, strike or bold flag.
        when (textStyle) {
            "under" -> paint.flags =
                Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            "delete" -> paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            "bold" -> paint.flags = Paint.FAKE_BOLD_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            else -> paint.flags = Paint.ANTI_ALIAS_FLAG
        }
    }

    fun setTextSize(size: Any) {
        // A Double is read as dp and anything else as pixels via its string form: 14.0 gives 14dp,
        // 14 gives 14px, and a non-numeric string throws NumberFormatException.
        if (size is Double) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toString().toFloat())
        }
    }


    var autoText : CharSequence?
        get() = text
        set(value) {
            // Visibility changes only when isAutoVisible is set: null, empty or blank text sets
            // GONE, and any other text sets VISIBLE.
            if(isAutoVisible){
                visibility = if(value.isNullOrBlank()) GONE else VISIBLE
            }
            setText(value)
        }



}
