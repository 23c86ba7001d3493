/*
 * A form row that shows a title, a picked value with a hint, an optional unit and an arrow, and
 * opens a single-choice picker dialog when tapped. The constructors inflate the row layout and
 * apply the XML attributes through the property setters, and most of those setters write straight
 * into the child views. setSinglePicker creates the dialog and the click handler. A pick in the
 * dialog writes text, code and data back into the row, then calls the per-call callback and then
 * the shared listener. select does nothing until setSinglePicker has run.
 */
package com.lorsator.ktui.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.R
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.marginLeftPx
import com.lorsator.ktui.util.KtColor
import com.lorsator.picker.PickerDialog
import com.lorsator.picker.util.PickerBean
import org.json.JSONArray
import org.json.JSONObject

class KtFormSelectView : KtFrameLayout {

    /**
     * When true, the arrow is hidden, taps no longer open the picker, and the default hint from
     * XML is empty.
     */
    var isInfo = false
        set(value) {
            field = value
            findViewById<ImageView>(R.id.imageArrow).visibility = if (value) View.GONE else View.VISIBLE
        }

    var notNull: Boolean = true
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether
            // or not the marker shows. The marker needs both flags: with notNull true and title
            // "", it stays hidden.
            findViewById<TextView>(R.id.textNotNull).visibility = if (value && title.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

    var pickerSingle: PickerDialog? = null
        private set

    var title: CharSequence
        get() {
            return findViewById<TextView>(R.id.textTitle).text
        }
        set(value) {
            findViewById<TextView>(R.id.textTitle).text = value
            notNull = notNull //title内容改变后更新notNull
        }

    var text: CharSequence
        get() {
            // Reads are trimmed, so setting " A " reads back as "A".
            return findViewById<KtTextView>(R.id.textView).text.trim()
        }
        set(value) {
            findViewById<KtTextView>(R.id.textView).text = value
        }

    /**
     * These hold the last picked item's code and data. The click handler passes code to selectCode
     * so the dialog opens on the current choice.
     */
    var code: String = ""
    var data: JSONObject = JSONObject()

    val string: String
        get() = text.trim().toString()

    val stringOrHint: String
        get() {
            val text = text.trim().toString()
            // With empty text, this returns the hint, so a display string is never blank while a
            // hint is set.
            return if (text.isEmpty()) hint.toString() else text
        }

    var hint: CharSequence
        get() {
            return findViewById<KtTextView>(R.id.textView).hint
        }
        set(value) {
            findViewById<KtTextView>(R.id.textView).hint = value
        }

    var unit: CharSequence
        get() = findViewById<TextView>(R.id.textUnit).text
        set(value) {
            // GONE removes the unit's space entirely when it is empty.
            findViewById<TextView>(R.id.textUnit).visibility =
                    if (value.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.textUnit).text = value
        }

    var formGravity = Gravity.RIGHT
        set(value) {
            field = value
            findViewById<KtTextView>(R.id.textView).gravity = value
        }

    var hintColor = 0
        set(value) {
            field = value
            findViewById<KtTextView>(R.id.textView).setHintTextColor(value)
        }

    var noRipple = false
        set(value) {
            field = value
            // Only true changes the background; setting false leaves the current background as it
            // is.
            if (value) {
                findViewById<RelativeLayout>(R.id.viewRoot).setBackgroundColor(KtColor.alpha)
            }
        }

    var titleSize: Float = 0f
        set(value) {
            field = value
            findViewById<TextView>(R.id.textTitle).textSize = titleSize
        }

    var textSize: Float = 0f
        set(value) {
            field = value
            // This also overwrites the title size, so onCreate sets titleSize after textSize to
            // keep a separate title size.
            findViewById<TextView>(R.id.textTitle).textSize = textSize
            findViewById<KtTextView>(R.id.textView).textSize = textSize
            findViewById<TextView>(R.id.textUnit).textSize = textSize
        }

    var titleLeft: Float = 0f
        set(value) {
            field = value
            findViewById<TextView>(R.id.textTitle).marginLeftPx = value.toInt()
        }

    /**
     * Unlike the titleSize and textSize setters, these take raw pixels with no unit conversion.
     */
    fun setTitleSizePx(px: Float) {
        findViewById<TextView>(R.id.textTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }

    fun setTextSizePx(px: Float) {
        findViewById<TextView>(R.id.textTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        findViewById<KtTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        findViewById<TextView>(R.id.textUnit).setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }

    var titleLen: Float = 0f
        set(value) {
            field = value
            // titleLen is the value view's left padding and tailLen its right padding. Each setter
            // reads the other's stored value, but they use different vertical padding (6 vs 5), so
            // whichever ran last decides it.
            findViewById<KtTextView>(R.id.textView).setPadding(value.toInt(), ktPx(6), tailLen.toInt(), ktPx(6))
        }

    var tailLen: Float = 0f
        set(value) {
            field = value
            findViewById<KtTextView>(R.id.textView).setPadding(titleLen.toInt(), ktPx(5), value.toInt(), ktPx(5))
        }

    var titleColor = KtColor.grayDeep
        set(value) {
            field = value
            findViewById<TextView>(R.id.textTitle).setTextColor(value)
        }

    var unitColor = KtColor.grayDeep
        set(value) {
            field = value
            findViewById<TextView>(R.id.textUnit).setTextColor(value)
        }

    var textColor = KtColor.text
        set(value) {
            field = value
            findViewById<KtTextView>(R.id.textView).setTextColor(value)
        }

    val length: Int
        get() {
            return string.length
        }

    fun isEmpty(): Boolean {
        return string.isEmpty()
    }

    private fun dp(pxValue: Float): Float {
        val r = resources
        // Converts pixels back to a density-scaled value for the textSize setters. For example,
        // 45px at density 3 gives 45.5 / 3 ≈ 15.17.
        return (pxValue + 0.5f) / r.displayMetrics.density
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
        // The layout is inflated with no parent and then added to fill this frame.
        val view = inflate(context, R.layout.kt_view_form_select, null) as ViewGroup?
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.KtFormSelectView)

            // isInfo is read before hint because the default hint depends on it. notNull comes
            // after title so the marker check sees the final title.
            isInfo = array.getBoolean(R.styleable.KtFormSelectView_kt_form_isInfo, false)
            title = array.getString(R.styleable.KtFormSelectView_kt_form_title) ?: ""
            notNull = array.getBoolean(R.styleable.KtFormSelectView_kt_form_notNull, false)

            noRipple = array.getBoolean(R.styleable.KtFormSelectView_kt_form_noRipple, false)
            text = array.getString(R.styleable.KtFormSelectView_kt_form_text) ?: ""
            hint = array.getString(R.styleable.KtFormSelectView_kt_form_hint)
                    ?: if (isInfo) "" else "请选择"
            hintColor = array.getColor(R.styleable.KtFormSelectView_kt_form_hintColor, KtColor.lineDeep)
            unit = array.getString(R.styleable.KtFormSelectView_kt_form_unit) ?: ""

            formGravity = array.getInt(R.styleable.KtFormSelectView_kt_form_gravity, Gravity.LEFT)

            // getDimension returns pixels, with a default of ktPx(15); dp turns that back into a
            // value for the textSize setters.
            textSize = dp(array.getDimension(R.styleable.KtFormSelectView_kt_form_textSize, ktPx(15).toFloat()))
            titleSize = dp(array.getDimension(R.styleable.KtFormSelectView_kt_form_titleSize, ktPx(15).toFloat()))

            titleColor = array.getColor(R.styleable.KtFormSelectView_kt_form_titleColor, KtColor.grayDeep)
            unitColor = array.getColor(R.styleable.KtFormSelectView_kt_form_unitColor, KtColor.grayDeep)
            textColor = array.getColor(R.styleable.KtFormSelectView_kt_form_textColor, KtColor.text)

            // These three values stay in pixels because they feed margin and padding directly.
            titleLeft = array.getDimension(R.styleable.KtFormSelectView_kt_form_titleLeft, ktPx(15).toFloat())

            titleLen = array.getDimension(R.styleable.KtFormSelectView_kt_form_titleLen, ktPx(110).toFloat())
            tailLen = array.getDimension(R.styleable.KtFormSelectView_kt_form_tailLen, ktPx(6).toFloat())
            array.recycle()
        }
        //将最小高度传给内部布局
        if (minimumHeight > 0) {
            view?.minimumHeight = minimumHeight
        }
    }

    /**
     * 设置文本变化监听
     */
    fun setTextListener(initText: String? = null, onText: (text: String) -> Unit) {
        findViewById<KtTextView>(R.id.textView).setTextListener(initText, onText)
    }

    /**
     * Each call replaces the dialog and the click listener, and the new callback applies to this
     * dialog only.
     */
    fun setSinglePicker(js: JSONArray, callback: ((pickerBean: PickerBean) -> Unit)? = null) {
        // This is false only while selectCode runs in the click handler. Any onSelect during that
        // preselection is ignored and does not rewrite the row or fire callbacks.
        var pickerFlag = true
        pickerSingle = PickerDialog(context, js, object : PickerDialog.PickerCallback {
            override fun onSelect(position: Int, pickerBean: PickerBean) {
                if (pickerFlag) {
                    // An item with an empty code clears the text so the hint shows again, but code
                    // and data are still copied from it.
                    if (pickerBean.code.isEmpty()) {
                        this@KtFormSelectView.text = ""
                    } else {
                        this@KtFormSelectView.text = pickerBean.name
                    }
                    this@KtFormSelectView.code = pickerBean.code
                    this@KtFormSelectView.data = pickerBean.data
                    // The per-call callback runs before the listener set through
                    // setOnSelectListener.
                    callback?.invoke(pickerBean)
                    onSelectListener?.invoke(position, pickerBean)
                }
            }

        })
        setOnClickListener {
            // isInfo is checked at tap time, so changing it later takes effect without rebuilding
            // the picker.
            if (!isInfo) {
                hideSoft()
                pickerFlag = false
                pickerSingle?.selectCode(code)
                pickerFlag = true
                pickerSingle?.show()
            }
        }
    }

    /**
     * This does not lower pickerFlag, so any onSelect caused here updates the row and fires the
     * callbacks.
     */
    fun select(code: String) {
        pickerSingle?.selectCode(code)
    }

    /**
     * This is kept apart from the setSinglePicker callback, so it survives when the picker is
     * rebuilt.
     */
    private var onSelectListener: ((position: Int, pickerBean: PickerBean) -> Unit)? = null
    fun setOnSelectListener(listener: (position: Int, pickerBean: PickerBean) -> Unit) {
        onSelectListener = listener
    }


    /**
     * 隐藏软键盘
     */
    private fun hideSoft() {
        // The view's context must be an Activity: this cast sits outside runCatching, so a failed
        // cast is not caught.
        val activity = context as Activity
        kotlin.runCatching {
            // With nothing focused, the !! throws inside runCatching and the keyboard step is
            // skipped.
            val view = activity.currentFocus!!
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            view.clearFocus()
        }
    }
}
