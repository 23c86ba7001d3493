/*
 * Provides a form row that shows a title label, an editable field and an optional unit label,
 * inflated from one layout and read from XML attributes when it is built. Each property setter
 * pushes its value straight to the child views, so the order in which onCreate assigns them
 * decides which value wins where two setters touch the same view. The length cap and the digit
 * limit are kept as two separate filters and merged by resetFilters whenever either changes.
 * Callers read the trimmed input through getString, text or getStringOrHint, and can observe edits
 * with listeners that are forwarded to the edit field.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.R
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.marginLeftPx
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.KtDecimalInputFilter
import kotlinx.android.synthetic.main.kt_view_form_edit.view.*

open class KtFormEditView : KtFrameLayout {
    // Kept apart from limitFilter so that changing one does not drop the other when resetFilters
    // rebuilds the array.
    private var maxLenFilter: InputFilter? = null
    private var limitFilter: InputFilter? = null
    var isInfo = false
        set(value) {
            field = value
            // An info row is read-only: the field is disabled and any hint is cleared so only the
            // value shows.
            editText.isEnabled = !isInfo
            if (isInfo) {
                editText.hint = ""
            }
        }

    var code = ""

    var notNull = true
        set(value) {
            field = value
            // The required marker shows only when the row is required and has a non-empty title;
            // INVISIBLE rather than GONE keeps its space in the layout.
            textNotNull.visibility = if (notNull && title.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

    var formGravity = Gravity.LEFT
        set(value) {
            field = value
            editText.gravity = value
            // The isClear flag is turned on only for left gravity and off for every other gravity.
            editText.isClear = value == Gravity.LEFT
        }
    var maxLen = Int.MAX_VALUE
        set(value) {
            field = value
            // Each assignment builds a new LengthFilter; Int.MAX_VALUE in effect leaves the length
            // unlimited.
            maxLenFilter = InputFilter.LengthFilter(maxLen)
            resetFilters()
        }
    var maxLine = Int.MAX_VALUE
        set(value) {
            field = value
            // Only a value of exactly 1 switches the field to single-line mode; any other value
            // only caps the number of lines.
            editText.isSingleLine = maxLine == 1
            editText.maxLines = maxLine
        }
    var minLine = Int.MAX_VALUE
        set(value) {
            field = value
            editText.minLines = minLine
        }
    var titleSize = 0f
        set(value) {
            field = value
            textTitle.textSize = titleSize
        }
    var textSize = 0f
        set(value) {
            field = value
            // This also sets the title size, so a later titleSize assignment overrides it for the
            // title alone.
            textTitle.textSize = textSize
            editText.textSize = textSize
            textUnit.textSize = textSize
        }

    var textColor = KtColor.text
        set(value) {
            field = value
            editText.setTextColor(value)
        }
    var titleColor = KtColor.grayDeep
        set(value) {
            field = value
            textTitle.setTextColor(value)
        }
    var unitColor = KtColor.grayDeep
        set(value) {
            field = value
            textUnit.setTextColor(value)
        }
    var titleLeft = 0f
        set(value) {
            field = value
            textTitle.marginLeftPx = value.toInt()
        }
    var titleLen = 0f
        set(value) {
            field = value
            // The title is kept narrower than its reserved column by 35 scaled units.
            textTitle.maxWidth = (value - ktPx(35)).toInt()
            // the edit text spans the whole row; its padding leaves room for the title and the tail
            editText.setPadding(value.toInt(), ktPx(15), tailLen.toInt(), ktPx(15))
        }
    var tailLen = 0f
        set(value) {
            field = value
            // The current titleLen is reused, so setting tailLen keeps the left padding. In
            // onCreate, titleLen is applied while tailLen is still 0, and the right padding is
            // only filled in on the next line.
            editText.setPadding(titleLen.toInt(), ktPx(15), value.toInt(), ktPx(15))
        }


    constructor(context: Context) : super(context) {
        onCreate(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate(attrs)
    }

    private fun onCreate(attrs: AttributeSet?) {
        // The layout is inflated without a parent and then added at -1 by -1, which means
        // match_parent in both directions.
        val view = inflate(context, R.layout.kt_view_form_edit, null)
        addView(view, -1, -1)
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.KtFormEditView)
            // isInfo is set before the hint so that the default hint below can depend on it.
            isInfo = array.getBoolean(R.styleable.KtFormEditView_kt_form_isInfo, false)
            title = array.getString(R.styleable.KtFormEditView_kt_form_title) ?: ""
            notNull = array.getBoolean(R.styleable.KtFormEditView_kt_form_notNull, false)
            text = array.getString(R.styleable.KtFormEditView_kt_form_text) ?: ""
            unit = array.getString(R.styleable.KtFormEditView_kt_form_unit) ?: ""
            // Without a hint attribute, editable rows get a fixed default prompt and info rows get
            // none.
            hint = array.getString(R.styleable.KtFormEditView_kt_form_hint) ?: if (!isInfo) "请输入" else ""
            formGravity = array.getInt(R.styleable.KtFormEditView_kt_form_gravity, Gravity.LEFT)
            // The attribute's integer values 1 to 4 map to password, integer, decimal and numeric
            // password input; 0 and any other value fall back to multi-line text.
            when (array.getInt(R.styleable.KtFormEditView_kt_form_inputType, 0)) {
                1 -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                2 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
                3 -> editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                4 -> editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                else -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            minLine = array.getInt(R.styleable.KtFormEditView_kt_form_minLine, 1)
            maxLen = array.getInt(R.styleable.KtFormEditView_kt_form_maxLen, Int.MAX_VALUE)
            maxLine = array.getInt(R.styleable.KtFormEditView_kt_form_maxLine, Int.MAX_VALUE)
            // A -1 default for both arguments makes setLimit return early, so no digit limit is
            // added unless one of the attributes is present.
            setLimit(array.getInt(R.styleable.KtFormEditView_kt_form_limitNumber, -1), array.getInt(R.styleable.KtFormEditView_kt_form_limitDecimal, -1))
            setFilter(array.getString(R.styleable.KtFormEditView_kt_form_filter))
            // Dimensions come back in pixels and are converted back because the textSize setters
            // take scaled units.
            textSize = dp(array.getDimension(R.styleable.KtFormEditView_kt_form_textSize, ktPx(15).toFloat()))
            // This runs after textSize, so the title size set here wins over the shared size.
            titleSize = dp(array.getDimension(R.styleable.KtFormEditView_kt_form_titleSize, ktPx(15).toFloat()))
            titleColor = array.getColor(R.styleable.KtFormEditView_kt_form_titleColor, KtColor.grayDeep)
            unitColor = array.getColor(R.styleable.KtFormEditView_kt_form_unitColor, KtColor.grayDeep)
            textColor = array.getColor(R.styleable.KtFormEditView_kt_form_textColor, KtColor.text)
            titleLeft = array.getDimension(R.styleable.KtFormEditView_kt_form_titleLeft, ktPx(15).toFloat())
            titleLen = array.getDimension(R.styleable.KtFormEditView_kt_form_titleLen, ktPx(110).toFloat())
            tailLen = array.getDimension(R.styleable.KtFormEditView_kt_form_tailLen, ktPx(15).toFloat())
            array.recycle()
        }
        // The minimum height set on this view is copied to the inflated child so that it sets the
        // row height.
        if (minimumHeight > 0) {
            view.minimumHeight = minimumHeight
        }
    }

    fun getTextTitleView(): TextView = textTitle
    fun getEditTextView(): KtEditText = editText
    fun getTextUnitView(): TextView = textUnit

    fun getString(): String = editText.text.trim().toString()
    // Returns the trimmed input, or the current hint when the trimmed input is empty. For example,
    // input of three spaces returns the hint.
    fun getStringOrHint(): String {
        val text = editText.text.trim().toString()
        return if (text.isEmpty()) {
            hint.toString()
        } else {
            text
        }
    }

    fun getLength() = getString().length
    fun isEmpty() = getString().isEmpty()

    var title: CharSequence
        get() = textTitle.text
        set(value) {
            textTitle.text = value
            // Re-assigning notNull re-runs its setter, so the required marker follows whether the
            // new title is empty.
            notNull = notNull
        }

    var text: CharSequence
        get() {
            // The text is trimmed on read but not on write, so a value set with spaces reads back
            // without them.
            return editText.text.trim()
        }
        set(value) {
            editText.setText(value)
        }

    var unit: CharSequence
        get() {
            return textUnit.text
        }
        set(value) {
            // An empty unit collapses its label with GONE so it takes no room.
            textUnit.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            textUnit.text = value
        }

    var hint: CharSequence
        get() {
            return editText.hint
        }
        set(value) {
            editText.hint = value
        }


    fun setInputType(type: Int) {
        editText.inputType = type
    }

    fun getInputType(): Int {
        return editText.inputType
    }

    private fun dp(pxValue: Float): Float {
        val scale = resources.displayMetrics.density
        // Half a pixel is added before dividing by density. For example, 45 px at density 3 gives
        // 15.17.
        return (pxValue + 0.5f) / scale
    }

    private fun resetFilters() {
        val filters = ArrayList<InputFilter>()
        maxLenFilter?.let { filters.add(it) }
        limitFilter?.let { filters.add(it) }
        // This replaces every filter already on the field with just the two kept here, in the
        // order of length first, then digits.
        editText.filters = filters.toTypedArray()
    }

    /**
     * 限制最大整数位数和小数位数
     *
     * @param limitNumber  默认16
     * @param limitDecimal 默认2
     */
    fun setLimit(limitNumber: Int, limitDecimal: Int) {
        if (limitNumber < 0 && limitDecimal < 0) {
            return
        }
        // Zero or a negative value takes the fallback once the other argument passed the
        // early-return check. For example, setLimit(-1, 4) builds KtDecimalInputFilter(16, 4).
        val number = if (limitNumber > 0) {
            limitNumber
        } else {
            16
        }
        val decimal = if (limitDecimal > 0) {
            limitDecimal
        } else {
            2
        }
        limitFilter = KtDecimalInputFilter(number, decimal)
        resetFilters()
    }

    fun setFilter(accept: String?) {
        accept?.let {
            // A null argument leaves the current key listener as it is. Otherwise only the listed
            // characters can be typed, and the key listener set here replaces the existing one.
            editText.keyListener = DigitsKeyListener.getInstance(accept)
        }
    }

    fun setTextSizePx(px: Float) {
        // Unlike the textSize property, this sizes the title, the field and the unit in raw pixels
        // and does not store the value in textSize.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        textUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)

    }

    fun setTitleSizePx(px: Float) {
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)

    }

    fun addTextAfterListener(callBack: (String) -> Unit) {
        // Each call adds another watcher and never removes earlier ones, so repeated calls stack
        // callbacks.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                callBack.let {
                    // The callback receives the untrimmed text, unlike getString.
                    it(s.toString())
                }
            }
        })
    }

    fun setOnEditorActionListener(on: TextView.OnEditorActionListener) {
        editText.setOnEditorActionListener(on)
    }


    fun setTextListener(initText: CharSequence? = null, onText: (String) -> Unit) {
        // The field's own setTextListener receives both arguments unchanged.
        editText.setTextListener(initText, onText)
    }

    fun putText(text: String) {
        editText.setText(text)
        // Moves the cursor to the end of the text that was just set, so further typing appends to
        // it.
        editText.setSelection(editText.text.length)
    }

}
