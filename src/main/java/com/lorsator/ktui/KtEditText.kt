/*
 * An EditText subclass that reads optional XML attributes at construction to set up a rounded
 * outline, alpha feedback when pressed or disabled, hiding itself when its text is blank, numeric
 * and length input filters, a digit-restricting key listener and a tap-to-clear icon. The clear
 * feature pairs a focus listener with an after-text listener, so the right compound drawable shows
 * only while the field has focus and holds text. onTouchEvent clears the text when a touch ends
 * inside that drawable's horizontal band. Limit values live in fields, and resetLimit rebuilds the
 * filter array whenever one changes. linkEditText mirrors text both ways between two fields.
 */
package com.lorsator.ktui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getIntOrThrow
import androidx.core.content.res.getStringOrThrow
import androidx.core.widget.addTextChangedListener
import com.lorsator.ktui.util.KtCornerProvider
import com.lorsator.ktui.util.KtDecimalInputFilter

/**
 * 更丰富的编辑框
 */
open class KtEditText : EditText {
    constructor(context: Context) : super(context) {
        // Passing no TypedArray skips all attribute handling, so this constructor starts with
        // every feature at its default.
        initXML()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtEditText))
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtEditText, defStyleAttr, 0))
    }

    /**
     * Each attribute is applied only when present, and the array is recycled after the last read.
     */
    private fun initXML(typedArray:TypedArray? = null){
        typedArray?.apply {
            if (hasValue(R.styleable.KtEditText_kt_corner)) {
                val corner = getDimensionOrThrow(R.styleable.KtEditText_kt_corner).toInt()
                // Index 4 is used when no direction attribute is given.
                val direct = KtDirects[getInt(R.styleable.KtEditText_kt_cornerDirect, 4)]
                outlineProvider = KtCornerProvider(corner,direct,this@KtEditText)
            }
            if (hasValue(R.styleable.KtEditText_kt_isAlphaClick)) {
                isAlphaClick = getBooleanOrThrow(R.styleable.KtEditText_kt_isAlphaClick)
            }
            if (hasValue(R.styleable.KtEditText_kt_isAutoVisible)) {
                isAutoVisible = getBooleanOrThrow(R.styleable.KtEditText_kt_isAutoVisible)
            }
            if (hasValue(R.styleable.KtEditText_kt_autoText)) {
                // Turning auto-visibility on before assigning means the autoText setter hides the
                // view when the XML string is blank.
                isAutoVisible = true
                autoText = getStringOrThrow(R.styleable.KtEditText_kt_autoText)
            }


            // The flag defers filter rebuilding until all three limit attributes are stored, so
            // resetLimit runs at most once here.
            var reSet = false
            if (hasValue(R.styleable.KtEditText_kt_limitNumber)) {
                limitNumber = getIntOrThrow(R.styleable.KtEditText_kt_limitNumber)
                reSet = true
            }

            if (hasValue(R.styleable.KtEditText_kt_limitDecimal)) {
                limitDecimal = getIntOrThrow(R.styleable.KtEditText_kt_limitDecimal)
                reSet = true
            }

            if (hasValue(R.styleable.KtEditText_kt_maxLen)) {
                val maxLen = getIntOrThrow(R.styleable.KtEditText_kt_maxLen)
                maxLenFilter = InputFilter.LengthFilter(maxLen)
                reSet = true
            }
            if (reSet){
                resetLimit()
            }


            if (hasValue(R.styleable.KtEditText_kt_filter)) {
                setFilter(getStringOrThrow(R.styleable.KtEditText_kt_filter))
            }


            if (hasValue(R.styleable.KtEditText_kt_isClear)) {
                val clear = getBooleanOrThrow(R.styleable.KtEditText_kt_isClear)
                // The icon size defaults to the current text size in pixels, and a colour of 0 is
                // passed on as null, meaning no tint.
                val clearSize = getDimensionPixelOffset(R.styleable.KtEditText_kt_clearSize,textSize.toInt())
                val clearColor = getColor(R.styleable.KtEditText_kt_clearColor,0)
                initClear(clear,clearSize,if(clearColor==0) null else clearColor)
            }

            recycle()
        }
    }


    internal fun initClear(clear:Boolean, clearSize:Int, clearColor:Int? = null){
        isClear = clear
        if (!clear) {
            return
        }


        // A right compound drawable that is already set is reused as the icon; the bundled icon is
        // loaded only when that slot is empty.
        val iconClear  = compoundDrawables[2] ?:
        resources.getDrawable(R.mipmap.kt_icon_clear_gray_min,context.theme)

        // setCompoundDrawables draws with the drawable's own bounds, so the icon must be sized
        // first, here as a clearSize square.
        iconClear.setBounds(0,0,clearSize,clearSize)
        if (clearColor!=null){
            iconClear.colorFilter = PorterDuffColorFilter(clearColor, PorterDuff.Mode.SRC_ATOP)
        }

        // The left, top and bottom drawables are read again on each call so that toggling the icon
        // keeps them.
        val setClearIconVisible: (Boolean) -> Unit = { visible ->
            val right: Drawable? = if (visible) iconClear else null
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
            compoundDrawablePadding = ktPx(8.0)
        }
        // The icon starts hidden because the field has no focus yet.
        setClearIconVisible(false)

        // Both listeners below share this flag, so text edits can only show the icon while the
        // field is focused.
        var hasFocus = false
        this@KtEditText.onFocusChangeListener = View.OnFocusChangeListener { view, element ->
            hasFocus = element
            // The external callback receives every focus change, whether or not clearing is still
            // enabled.
            onClearFocusListener?.invoke(hasFocus)
            if (isClear){
                setClearIconVisible(hasFocus && text.isNotEmpty())
            }
        }
        addKtTextAfterListener{
            if (hasFocus && isClear){
                setClearIconVisible(text.isNotEmpty())
            }
        }
    }

    var isClear = false
    private var onClearFocusListener:((Boolean)->Unit)? = null

    /**
     * Sets the listener notified of focus changes
     */
    fun setOnClearFocusListener(on:(Boolean)->Unit) {
        onClearFocusListener = on
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isClear){
            if (event.action == MotionEvent.ACTION_UP) {
                if (compoundDrawables[2] != null) {
                    // The band lies between the start of the drawable area and the right padding.
                    // For example, with width 400, paddingRight 10, a 40px icon and 8px drawable
                    // padding, totalPaddingRight is 58, so an x between 342 and 390 clears the
                    // text.
                    if (event.x > width - totalPaddingRight && event.x < width - paddingRight) {
                        setText("")
                    }
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling continue after a
        // clear.
        return super.onTouchEvent(event)
    }














    var isAutoVisible = false
    var isAlphaClick = false
        set(value) {
            field = value
            isClickable = value
        }

    /**
     * The getter returns the current text. The setter sets visibility only when isAutoVisible is
     * on: GONE for null or whitespace-only values, otherwise VISIBLE.
     */
    var autoText:CharSequence?
        get() = text
        set(value) {
            if (isAutoVisible) {
                visibility =
                        if (value==null||value.trim().isEmpty())
                            View.GONE
                        else View.VISIBLE
            }
            setText(value)
        }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            // The view is dimmed to 0.75 while pressed or disabled, and returns to full opacity
            // only when released and enabled.
            alpha = if (!pressed && isEnabled) 1f else 0.75f
        }
        super.dispatchSetPressed(pressed)
    }
    override fun setEnabled(enabled: Boolean) {
        if (isAlphaClick) {
            alpha = if (enabled) 1f else 0.75f
        }
        super.setEnabled(enabled)
    }






    private var onText:((String)->Unit)?=null
    internal var limitNumber = -1
    internal var limitDecimal = -1
    internal var maxLenFilter:InputFilter? = null



    /**
     * The length filter goes first, then one decimal filter. A limit that is unset (below 0) falls
     * back to 16 or 2, so limitDecimal 3 with no limitNumber gives KtDecimalInputFilter(16, 3).
     * When the list is empty, the current filters are left as they are.
     */
    internal fun resetLimit(){
        val list = ArrayList<InputFilter>()
        maxLenFilter?.apply {
            list.add(this)
        }
        if (limitNumber>0||limitDecimal>0) {
            list.add(KtDecimalInputFilter(
                if (limitNumber<0) 16 else limitNumber,
                if (limitDecimal<0) 2 else limitDecimal
            ))
        }
        if (list.isNotEmpty()) {
            filters = list.toTypedArray()
        }
    }

    fun setLimitNumber(limitNumber:Int){
        this.limitNumber=limitNumber
        resetLimit()
    }
    fun setLimitDecimal(limitDecimal:Int){
        this.limitDecimal=limitDecimal
        resetLimit()
    }
    fun setMaxLen(max:Int){
        maxLenFilter = InputFilter.LengthFilter(max)
        resetLimit()
    }
    fun setFilter(s:String){
        // DigitsKeyListener accepts only the characters in s, so typed input is restricted to that
        // set.
        keyListener = DigitsKeyListener.getInstance(s)
    }


    /**
     * Clearing onText during setText makes the shared watcher skip its callback for this one
     * change.
     */
    fun setTextOutOnText(value: CharSequence){
        val on = onText
        onText = null
        setText(value)
        onText = on
    }
    /**
     * Any initial text is set while the callback is null, so it does not fire for that text.
     */
    fun setTextListener(initText: CharSequence?=null,onText:(String)->Unit){
        if (initText!=null) {
            this.onText = null
            setText(initText)
        }
        this.onText = onText
        // Reading the lazy property registers the watcher only on first access. Later calls just
        // swap the callback without stacking watchers.
        addTextChanged
    }

    private val addTextChanged:Unit by lazy {
        this.addKtTextAfterListener {
            if (onText != null) {
                // A null text is reported as an empty string.
                val s = if (text==null) "" else text.toString()
                onText!!(s)
            }
        }
    }



    fun focus(){
        isFocusable=true
        isFocusableInTouchMode=true
        // Clearing focus before requesting it produces a fresh focus change, and the caret is then
        // moved to the end of the text.
        clearFocus()
        requestFocus()
        setSelection(text.length)
    }


    fun setBold(bold:Boolean) {
        if (bold){
            typeface = Typeface.DEFAULT_BOLD
        }else{
            typeface = Typeface.DEFAULT
        }
    }
    fun setItalic(italic:Boolean) {
        setTypeface(Typeface.DEFAULT, if (italic) Typeface.ITALIC else Typeface.NORMAL)
    }
    /**
     * Each style replaces the whole paint flag set, so styles do not combine, and any unknown name
     * leaves only anti-aliasing.
     */
    fun setTextStyle(textStyle:String) {
        when(textStyle) {
            "delete" -> this.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            "bold" -> this.paint.flags = Paint.FAKE_BOLD_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            "under" -> this.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            else -> this.paint.flags = Paint.ANTI_ALIAS_FLAG
        }
    }
    /**
     * A Double is taken as dp and anything else is parsed from its string form as pixels: 14.0
     * gives 14dp, 14 gives 14px. A non-numeric string throws NumberFormatException.
     */
    fun setTextSize(size:Any){
        if (size is Double) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size.toFloat())
        }else{
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,size.toString().toFloat())
        }
    }

    /**
     * 链接另一个编辑框，自动多向为第一个同步内容
     */
    fun linkEditText(other:EditText){
        // Both watchers share this flag. While one side is writing into the other, the receiving
        // watcher sees it set and does not echo the text back, which stops endless mutual updates.
        var changeFlag = false
        addTextChangedListener(afterTextChanged = { s ->
            if (!changeFlag) {
                changeFlag = true
                other.setText(s)
                changeFlag = false
            }
        })
        other.addTextChangedListener(afterTextChanged = { s ->
            if (!changeFlag) {
                changeFlag = true
                setText(s)
                changeFlag = false
            }
        })
    }


}
