/*
 * A form row that shows a title, an optional required-field marker and a wrapping row of
 * radio-style text items, with at most one item selected. All three setData overloads end in the
 * PickerBean list version, which rebuilds the item views inside viewRadios and clears the
 * selection. select stores index and bean, swaps the icon on every child and can notify the
 * listener; selectName and selectCode first look up an index. Child views are looked up by id
 * after onCreate inflates the layout, and onCreate reads the XML attributes in an order that the
 * later steps depend on.
 */
package com.lorsator.ktui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.R
import com.lorsator.ktui.marginLeftPx
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.picker.util.PickerBean
import org.json.JSONArray

class KtFormRadioView : KtFrameLayout {
    /**
     * The selected item. Only select sets it and setData clears it, so it stays null until
     * something is selected.
     */
    var bean: PickerBean? = null
        private set
    /**
     * When true, items are tinted gray and taps are ignored. It is read only while setData builds
     * the items, so it must be set before the data.
     */
    var isInfo = false
    var textSize = 0f
        set(value) {
            field = value
            textTitle.textSize = field
        }
    var titleColor = KtColor.gray
        set(value) {
            field = value
            textTitle.setTextColor(value)
        }
    private var onSelectListener: ((Int, PickerBean) -> Unit)? = null

    // 列表数据
    var list = ArrayList<PickerBean>()

    // 数据
    fun getName(): String = bean?.name ?: ""
    fun getCode(): String = bean?.code ?: ""

    /**
     * titleLen and tailLen hold pixels, so dp() converts them back for the builder's units, which
     * lines the items up with the title column.
     */
    fun setData(mList: List<PickerBean>) {
        list.clear()
        list.addAll(mList)
        viewRadios.removeAllViews()
        index = -1
        bean = null
        ui_FlexLayout {
            paddingLeft = dp(titleLen)
            paddingRight = dp(tailLen)
            paddingV = 5
            list.forEachIndexed { i, bean ->
                ui_Text {
                    height = 40
                    width = -2
                    gravity = Gravity.CENTER_VERTICAL
                    paddingLeft = 15
                    paddingRight = 10
                    text = bean.name
                    textSize = 15
                    imageRes = R.mipmap.kt_icon_radio_0
                    if (isInfo) {
                        imageColor = KtColor.gray
                    }
                    imageHeight = 20
                    imageWidth = 20
                    imagePadding = 9
                    // Each click handler captures its own position i.
                    onClick {
                        if (!isInfo) {
                            select(i)
                        }
                    }
                }
            }
        }.initUI(context, viewRadios)
    }

    /**
     * Pairs names with codes by position, and a name with no code uses the name as its code, e.g.
     * names [A,B] and codes [x] give (x,A) and (B,B).
     */
    fun setData(nameList: List<String>, codeList: List<String>) {
        val list = ArrayList<PickerBean>()
        nameList.forEachIndexed { i, s ->
            list.add(PickerBean(if (i < codeList.size) codeList[i] else s, s))
        }
        setData(list)
    }

    /**
     * An empty array returns without clearing the current items. A missing or empty code falls
     * back to the name.
     */
    fun setData(js: JSONArray, nameKey: String = PickerBean.NAME_KEY, codeKey: String = PickerBean.CODE_KEY) {
        if (js.length() == 0) {
            return
        }
        val list = ArrayList<PickerBean>()
        for (i in 0 until js.length()) {
            js.optJSONObject(i).apply {
                val name = optString(nameKey)
                val code = optString(codeKey).ifEmpty { name }
                list.add(PickerBean(code, name))
            }
        }
        setData(list)
    }

    // 当前选中下标
    var index = -1
        private set
    var titleLen = 0f
        set(value) {
            field = value
            // Keeps the vertical padding and the current tailLen while replacing only the left
            // side.
            viewRadios.setPadding(value.toInt(), ktPx(5), tailLen.toInt(), ktPx(5))
        }
    var titleLeft = 0f
        set(value) {
            field = value
            textTitle.marginLeftPx = value.toInt()
        }
    var tailLen = 0f
        set(value) {
            field = value
            viewRadios.setPadding(titleLen.toInt(), ktPx(5), value.toInt(), ktPx(5))
        }
    var notNull = true
        set(value) {
            field = value
            // INVISIBLE keeps the marker's space, so the title does not shift when it is hidden.
            textNotNull.visibility = if (value && title.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
    var title: CharSequence
        get() {
            return textTitle.text
        }
        set(value) {
            textTitle.text = value
            // Assigning notNull to itself reruns its setter, so the marker follows the new title.
            notNull = notNull
        }

    fun setTextSizePx(px: Float) {
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    }

    fun isEmpty(): Boolean = index < 0

    fun setOnSelectListener(listener: (Int, PickerBean) -> Unit) {
        onSelectListener = listener
    }

    /**
     * Turns pixels into dp by dividing by density after adding 0.5, e.g. 92px at density 2 gives
     * 46.25.
     */
    fun dp(pxValue: Float): Float {
        return (pxValue + 0.5f) / resources.displayMetrics.density
    }

    fun select(i: Int, isListener: Boolean = true) {
        // The bounds check uses the number of child views, not the list size.
        if (i < 0 || i >= viewRadios.childCount) {
            return
        }
        // 选中下标
        index = i
        if (i < list.size) {
            // 选中对象
            bean = list[i]
        }
        // Every child is reset, so only position i shows the selected icon.
        viewRadios.children.forEachIndexed { i1, view ->
            view as KtTextView
            if (i == i1) {
                view.imageRes = R.mipmap.kt_icon_radio_1
            } else {
                view.imageRes = R.mipmap.kt_icon_radio_0
            }
            view.notifyImage()
        }
        // Passing isListener as false sets the selection without notifying, as onCreate does.
        if (isListener && bean != null) {
            onSelectListener?.invoke(i, bean!!)
        }
    }

    fun selectName(name: String, isListener: Boolean = true) {
        // indexOfFirst returns -1 when nothing matches, and select ignores -1, so the previous
        // selection stays.
        select(list.indexOfFirst { it.name == name }, isListener)
    }

    fun selectCode(code: String, isListener: Boolean = true) {
        select(list.indexOfFirst { it.code == code }, isListener)
    }

    // view
    private val textTitle: TextView
        get() = findViewById(R.id.textTitle)
    private val textNotNull: TextView
        get() = findViewById(R.id.textNotNull)
    private val viewRadios: KtFlexLayout
        get() = findViewById(R.id.viewRadios)

    constructor(context: Context) : super(context) {
        onCreate(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    private fun onCreate(attrs: AttributeSet?) {
        val rootView = inflate(context, R.layout.kt_view_form_radio, null)
        // -1 for both sizes means MATCH_PARENT.
        addView(rootView, -1, -1)
        attrs?.apply {
            val typed = context.obtainStyledAttributes(this, R.styleable.KtFormRadioView)
            // title is set before notNull so the marker's visibility can see the text.
            title = typed.getString(R.styleable.KtFormRadioView_kt_form_title) ?: ""
            isInfo = typed.getBoolean(R.styleable.KtFormRadioView_kt_form_isInfo, false)
            notNull = typed.getBoolean(R.styleable.KtFormRadioView_kt_form_notNull, false)
            // The dimension is read in pixels and converted by dp(). The textSize setter then
            // passes it to TextView, which treats it as sp.
            textSize = dp(typed.getDimension(R.styleable.KtFormRadioView_kt_form_textSize, ktPx(15).toFloat()))
            titleColor = typed.getColor(R.styleable.KtFormRadioView_kt_form_titleColor, KtColor.grayDeep)
            titleLeft = typed.getDimension(R.styleable.KtFormRadioView_kt_form_titleLeft, ktPx(15).toFloat())
            // titleLen and tailLen are set before setData, which reads them for padding.
            titleLen = typed.getDimension(R.styleable.KtFormRadioView_kt_form_titleLen, ktPx(92).toFloat())
            tailLen = typed.getDimension(R.styleable.KtFormRadioView_kt_form_tailLen, ktPx(6).toFloat())
            val list = (typed.getString(R.styleable.KtFormRadioView_kt_form_names) ?: "").split(",")
            val codeList = (typed.getString(R.styleable.KtFormRadioView_kt_form_codes) ?: "").split(",")
            setData(list, codeList)
            val select = typed.getInt(R.styleable.KtFormRadioView_kt_form_select, -1)
            // Selecting after setData means the index refers to the new items. The default -1 is
            // ignored by select.
            select(select, false)
            typed.recycle()
        }
        if (minimumHeight > 0) {
            // Copies any minimum height set on this view onto the inflated content.
            rootView.minimumHeight = minimumHeight
        }
    }
}
