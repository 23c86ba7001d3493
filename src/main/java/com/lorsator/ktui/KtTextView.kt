/*
 * A TextView subclass that reads custom XML attributes once at construction and offers the same
 * features as properties: a rounded outline, press-dimming of the view or its text color, click
 * routing, paint-level styling and stroke weight, auto hiding on blank text, placeholder
 * templates, three-part colored labels and one compound image. Many setters store their field and
 * immediately re-render the text or drawable, so whichever of the label, bind or autoText updates
 * runs last decides the shown text. initXML drives these setters in a fixed order and holds
 * isLabelLock around the label fields. bindMap is shared by the template setters, set, get and
 * bind delegates.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getFloatOrThrow
import androidx.core.content.res.getResourceIdOrThrow
import androidx.core.content.res.getStringOrThrow
import androidx.core.text.HtmlCompat
import androidx.core.widget.addTextChangedListener
import com.lorsator.ktui.util.KtCornerProvider
import com.lorsator.ktui.util.UiShape
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 自定义文本组件
 */
open class KtTextView : TextView {

    constructor(context: Context) : super(context) {
        // Without attributes initXML returns at once, so every property keeps its default.
        initXML(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtTextView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtTextView, defStyleAttr, 0))
    }

    // 初始化布局的参数
    private fun initXML(ta: TypedArray?) {
        // Attributes go through the public setters, so each triggers the same re-render a runtime
        // assignment would; the array is recycled at the end.
        ta ?: return
        // 圆角
        if (ta.hasValue(R.styleable.KtTextView_kt_corner)) {
            val c = ta.getDimensionOrThrow(R.styleable.KtTextView_kt_corner).toInt()
            // Direction index 4 is used when kt_cornerDirect is absent; the pixel radius and
            // direction go to KtCornerProvider, which becomes the outline provider.
            val cd = KtDirects[ta.getInt(R.styleable.KtTextView_kt_cornerDirect, 4)]
            outlineProvider = KtCornerProvider(c, cd, this)
        }
        // 点击时，视图透明度变化
        if (ta.hasValue(R.styleable.KtTextView_kt_isAlphaClick)) {
            isAlphaClick = ta.getBooleanOrThrow(R.styleable.KtTextView_kt_isAlphaClick)
        }
        // 点击时，文本颜色变化
        if (ta.hasValue(R.styleable.KtTextView_kt_isAlphaTextClick)) {
            isAlphaTextClick = ta.getBooleanOrThrow(R.styleable.KtTextView_kt_isAlphaTextClick)
            // Re-applying the current color after the flag is on routes it through the overridden
            // setTextColor, turning the single color into the pressed/disabled state list.
            setTextColor(currentTextColor)
        }
        // 设置跳转页
        if (ta.hasValue(R.styleable.KtTextView_kt_link)) {
            link = ta.getStringOrThrow(R.styleable.KtTextView_kt_link)
        }
        // 设置文本样式
        if (ta.hasValue(R.styleable.KtTextView_kt_textStyle)) {
            paint.apply {
                // Each choice replaces the whole paint flag set rather than adding to it; 1, 2 and
                // 3 give the values setTextStyle uses for "bold", "delete" and "under", and
                // anything else leaves only flag value 1.
                when (ta.getInt(R.styleable.KtTextView_kt_textStyle, 0)) {
                    1 -> flags = 33
                    2 -> flags = 17
                    3 -> flags = 9
                    else -> flags = 1
                }
            }
        }
        // 加粗
        if (ta.hasValue(R.styleable.KtTextView_kt_fontWeight)) {
            fontWeight = ta.getFloatOrThrow(R.styleable.KtTextView_kt_fontWeight).toDouble()
        }
        // 自动控制可视消失
        if (ta.hasValue(R.styleable.KtTextView_kt_isAutoVisible)) {
            isAutoVisible = ta.getBooleanOrThrow(R.styleable.KtTextView_kt_isAutoVisible)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_autoText)) {
            autoText = ta.getStringOrThrow(R.styleable.KtTextView_kt_autoText)
        }
        // 绑定
        if (ta.hasValue(R.styleable.KtTextView_kt_bindText)) {
            // If kt_bindHtml is also given, its setter rebuilds bindMap from the HTML, yet
            // updateBind still renders bindText because it is non-empty.
            bindText = ta.getStringOrThrow(R.styleable.KtTextView_kt_bindText)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_bindHtml)) {
            // Square brackets become angle brackets and □ becomes a non-breaking space, so an
            // attribute value like [b]{name}[/b] turns into <b>{name}</b> before placeholders are
            // parsed.
            bindHtml = ta.getStringOrThrow(R.styleable.KtTextView_kt_bindHtml)
                .replace("[", "<")
                .replace("]", ">")
                .replace("□", "&nbsp;")
        }
        // label
        isLabelLock = true
        // With isLabelLock set just above, each label setter only stores its value; after the lock
        // is released the label renders once, and only if some part is non-empty.
        if (ta.hasValue(R.styleable.KtTextView_kt_labelTitleColor)) {
            labelTitleColor = ta.getColorOrThrow(R.styleable.KtTextView_kt_labelTitleColor)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_labelTailColor)) {
            labelTailColor = ta.getColorOrThrow(R.styleable.KtTextView_kt_labelTailColor)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_labelTitle)) {
            labelTitle = ta.getStringOrThrow(R.styleable.KtTextView_kt_labelTitle)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_labelText)) {
            labelText = ta.getStringOrThrow(R.styleable.KtTextView_kt_labelText)
        }
        if (ta.hasValue(R.styleable.KtTextView_kt_labelTail)) {
            labelTail = ta.getStringOrThrow(R.styleable.KtTextView_kt_labelTail)
        }
        isLabelLock = false
        if ((labelTitle + labelText + labelTail).isNotEmpty()) {
            updateLabel()
        }
        // 图片
        if (ta.hasValue(R.styleable.KtTextView_kt_image)) {
            imageRes = ta.getResourceIdOrThrow(R.styleable.KtTextView_kt_image)
            // imageTop, width, height and padding default to 0, 14, 14 and 4 (the last three
            // through ktPx); imageTop is a vertical offset inside the drawable bounds.
            imageTop = ta.getDimensionPixelOffset(R.styleable.KtTextView_kt_imageTop, 0)
            imageWidth = ta.getDimensionPixelOffset(R.styleable.KtTextView_kt_imageWidth, ktPx(14.0))
            imageHeight = ta.getDimensionPixelOffset(R.styleable.KtTextView_kt_imageHeight, ktPx(14.0))
            imagePadding = ta.getDimensionPixelOffset(R.styleable.KtTextView_kt_imagePadding, ktPx(4.0))
            // getColorOrThrow throws when kt_imageColor is absent; the error is only logged and
            // imageColor stays null, so the image is drawn untinted.
            try {
                imageColor = ta.getColorOrThrow(R.styleable.KtTextView_kt_imageColor)
            } catch (e: Exception) {
                Log.e("KtUiRuntime", "$e")
            }
            imageDirect = KtDirects[ta.getInt(R.styleable.KtTextView_kt_imageDirect, 4)]
            // Only kt_image triggers drawing; the other image attributes are read only inside this
            // block.
            notifyImage()
        }
        ta.recycle()
    }


    var code = ""

    // 图标
    var image: Any? = null
    var imageRes: Int? = null
    var imageTop = 0
    var imageWidth = 0
    var imageHeight = 0
    var imagePadding = 0
    var imageColor: Int? = null

    // 图片显示位置 top right bottom left
    var imageDirect = ""

    // 路由跳转
    var link = ""
        set(value) {
            // Each assignment installs a new click handler passing the context and this value to
            // KtUi.onLink when that callback is set; the "" initializer bypasses the setter, so no
            // handler exists by default.
            field = value
            setKtDelayClickListener {
                KtUi.onLink?.invoke(context, value)
            }
        }

    // 自动控制可视消失
    var isAutoVisible = false

    // 自动控制可视消失的文本
    var autoText: CharSequence?
        get() = text
        set(value) {
            // Assigning also turns isAutoVisible on; null or "  " gives GONE, "a" gives VISIBLE.
            isAutoVisible = true
            visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
            text = value
        }

    // 文本改变事件
    private var onText: ((String) -> Unit)? = null

    // 文本改变事件触发
    private val addTextChanged by lazy {
        // lazy registers the listener once, on the first setTextListener call; later calls only
        // swap onText, and auto-hiding on text edits is inactive until that first call.
        addTextChangedListener(
            afterTextChanged = {
                if (isAutoVisible) visibility = if (it.toString().trim().isEmpty()) View.GONE else View.VISIBLE
                onText?.invoke(text.toString())
            }
        )
    }

    // 图标
    fun notifyImage() {
        // Source order: a UiShape in image, then imageRes, otherwise image.toString() is loaded as
        // a URL with setImage as the callback; a null image with no imageRes passes the string
        // "null".
        when {
            image is UiShape -> setImage((image as UiShape).createDrawable())
            imageRes != null -> setImage(resources.getDrawable(imageRes!!, context.theme))
            else -> context.getUrlDrawable(image.toString()) { setImage(it) }
        }
    }

    // 设置图标
    fun setImage(drawable: Drawable) {
        // Bounds span width by height starting imageTop pixels down, e.g. top 2 and 14×14 give (0,
        // 2, 14, 16); setCompoundDrawables uses these bounds as set.
        drawable.setBounds(0, imageTop, imageWidth, imageTop + imageHeight)
        (if (imageColor != null) drawable.mutate().apply { setColorFilter(PorterDuffColorFilter(imageColor!!, PorterDuff.Mode.SRC_ATOP)) } else drawable)
            .also {
                // mutate() comes first so the color filter does not spread to drawables sharing
                // its state; compoundDrawables is left, top, right, bottom, only the chosen slot
                // is replaced, and unknown directions go left.
                val a = compoundDrawables
                when (imageDirect) {
                    "top" -> a[1] = it
                    "right" -> a[2] = it
                    "bottom" -> a[3] = it
                    else -> a[0] = it
                }
                setCompoundDrawables(a[0], a[1], a[2], a[3])
            }
        compoundDrawablePadding = imagePadding
    }

    // 按下改变透明度
    var isAlphaClick = false
        set(value) {
            field = value
            // Enabling makes the view clickable so it receives press state; disabling also clears
            // clickability, even one set by a click listener.
            isClickable = value
        }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            // Pressed or disabled views show at 75% alpha, otherwise full; nothing changes while
            // isAlphaClick is off.
            alpha = if (pressed || !isEnabled) .75f else 1f
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            alpha = if (enabled) 1f else .75f
        }
        super.setEnabled(enabled)
    }


    // 点击时，文本颜色变化
    var isAlphaTextClick = false
        set(value) {
            field = value
            isClickable = value
        }

    override fun setTextColor(color: Int) {
        if (isAlphaTextClick) {
            // Alpha becomes 0xAA by subtracting 0x56000000 from the color with its alpha masked
            // off, e.g. 0xFF336699 becomes 0xAA336699; pressed and disabled states use this dimmed
            // color, enabled-unpressed the original.
            val colors = intArrayOf(
                color,
                (color and 0x00ffffff) - 0x56000000,
                (color and 0x00ffffff) - 0x56000000,
            )
            // This calls the ColorStateList overload, so it does not recurse into this method.
            setTextColor(ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_enabled),
            ), colors))
        } else {
            super.setTextColor(color)
        }
    }

    // 注册文本改变事件
    fun setTextListener(initText: String? = null, onText: (String) -> Unit) {
        // onText is cleared before assigning initText so a previously registered callback is not
        // fired by the initial text; the new callback sees only later changes.
        initText?.also {
            this.onText = null
            text = it
        }
        this.onText = onText
        addTextChanged
    }

    // 字体粗细
    var fontWeight = 1.0
        set(value) {
            field = value
            // Above 1 the glyphs are also stroked with width value − 1, e.g. 1.5 gives a 0.5 px
            // outline; at or below 1 the stroke is removed.
            if (value > 1) {
                paint.apply {
                    strokeWidth = (value - 1).toFloat()
                    style = Paint.Style.FILL_AND_STROKE
                }
            } else {
                paint.apply {
                    strokeWidth = 0f
                    style = Paint.Style.FILL
                }
            }
            invalidate()
        }

    // 绑定
    private val bindMap = HashMap<String, String>()
    var bindText = ""
        set(value) {
            field = value
            bindMap.clear()
            // a marks the last '{' seen, so in "{a{b}" only "{b}" becomes a key; reassigning drops
            // all values and each key starts as "", so placeholders render blank until set or a
            // bind delegate supplies one.
            var a = -1
            value.forEachIndexed { index, c ->
                if (c == '{') a = index
                if (c == '}' && a >= 0) {
                    bindMap[value.substring(a, index + 1)] = ""
                    a = -1
                }
            }
            updateBind()
        }
    var bindHtml = ""
        set(value) {
            // Newlines become <br/> so line breaks survive HTML rendering.
            field = value.replace("\n", "<br/>")
            bindMap.clear()
            var a = -1
            bindHtml.forEachIndexed { index, c ->
                if (c == '{') a = index
                if (c == '}' && a >= 0) {
                    bindMap[bindHtml.substring(a, index + 1)] = ""
                    a = -1
                }
            }
            updateBind()
        }

    // 设置绑定
    private fun updateBind() {
        bindText.run {
            // A non-empty bindText renders as plain text; otherwise bindHtml is filled and parsed
            // as HTML, so two empty templates show empty text.
            if (isNotEmpty()) {
                var s = this
                bindMap.forEach { (t, u) -> s = s.replace(t, u) }
                text = s
            } else {
                var h = bindHtml
                bindMap.forEach { (t, u) -> h = h.replace(t, u) }
                text = HtmlCompat.fromHtml(h, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    // 设置
    fun set(k: String, v: String) {
        // Keys are wrapped in braces to match parsed placeholders; a key absent from the template
        // is stored but changes nothing shown.
        bindMap["{$k}"] = v
        updateBind()
    }

    // 获取
    operator fun get(k: String): String = bindMap["{$k}"].toString()

    // 绑定属性
    infix fun bind(key: String): ReadWriteProperty<Any, String> {
        // The delegate starts at "" but writes bindMap only on assignment, so the placeholder
        // keeps its earlier value until the property is first set.
        val rKey = "{$key}"
        return object : ObservableProperty<String>("") {
            // 新值赋值后
            override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
                bindMap[rKey] = newValue
                updateBind()
            }
        }
    }

    // 标准文本
    internal var isLabelLock = false
    var labelTitle = ""
        set(value) {
            field = value
            updateLabel()
        }
    var labelText = ""
        set(value) {
            field = value
            updateLabel()
        }
    var labelTail = ""
        set(value) {
            field = value
            updateLabel()
        }
    var labelTitleColor = 0
        set(value) {
            field = value
            // Alpha is masked off and the rest formatted as six hex digits, e.g. 0xFFFF0000 gives
            // "#FF0000"; until a color is set titleColor stays "".
            titleColor = "#%06X".format(0xFFFFFF and value)
            updateLabel()
        }
    var labelTailColor = 0
        set(value) {
            field = value
            tailColor = "#%06X".format(0xFFFFFF and value)
            updateLabel()
        }
    private var titleColor = ""
    private var tailColor = ""

    // 更新label
    fun updateLabel() {
        // While isLabelLock is on, setters only store fields; initXML uses this to render the
        // label once.
        if (isLabelLock) return
        // With isAutoVisible, the label hides when labelText is empty even if title or tail hold
        // text.
        if (isAutoVisible) visibility = if (labelText.isNotEmpty()) View.VISIBLE else View.GONE
        text = HtmlCompat.fromHtml(
            labelTitle.ktC(titleColor) + labelText + labelTail.ktC(tailColor),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    // 是否粗体
    fun setBold(bold: Boolean) {
        // This replaces the whole typeface with the default family, dropping any custom font;
        // setItalic does likewise.
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    // 是否斜体
    fun setItalic(italic: Boolean) {
        setTypeface(Typeface.DEFAULT, if (italic) Typeface.ITALIC else Typeface.NORMAL)
    }

    // 设置文字样式
    fun setTextStyle(textStyle: String) {
        // Same whole-flag replacement as kt_textStyle, so these styles cannot be combined and
        // other paint flags are cleared.
        paint.apply {
            when (textStyle) {
                "delete" -> flags = 17
                "bold" -> flags = 33
                "under" -> flags = 9
                else -> flags = 1
            }
        }
    }

}
