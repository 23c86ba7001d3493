/*
 * Builds a rounded white search bar in code: a search icon, a single-line clearable text field
 * that fills the remaining width, and a search button. Every constructor runs initXML, which
 * declares the children through initUI; editSearch and buttonSearch are then found lazily by the
 * string ids given there. setOnSearchListener routes text changes, the keyboard search action and
 * button taps to a single callback.
 */
package com.ld.library.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.ld.library.R
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Edit
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.addTextAfterListener
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import org.json.JSONObject

/**
 * 搜索控件
 */
class LdSearchView : KtLinearLayout {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    private val activity by lazy {
        context as BaseActivity
    }

    /**
     * The lookup string must match the id passed to ui_Edit in initXML; the view is found on first
     * access and then cached.
     */
    val editSearch by lazy {
        findView("editSearch") as KtEditText
    }

    val buttonSearch by lazy {
        findView("buttonSearch") as KtTextView
    }

    private fun initXML() = initUI {
        gravity = Gravity.CENTER_VERTICAL
        orientation = LinearLayout.HORIZONTAL
        bg = KtColor.white
        corner = 5
        ui_Image {
            width = 16
            height = 16
            marginLeft = 15
            srcRes = R.mipmap.icon_main_search
        }
        ui_Edit("editSearch") {
            // Zero width with weight 1 gives the field all the horizontal space left beside the
            // 16-wide icon and the 60-wide button.
            width = 0
            weight = 1.0
            height = 40
            paddingLeft = 14
            hint = "搜索"
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            paddingRight = 10
            maxLines = 1
            bg = KtColor.alpha
            textSize = 16
            isClear = true
        }
        ui_Text("buttonSearch") {
            width = 60
            height = 40
            gravity = Gravity.CENTER
            textSize = 16
            textColor = KtColor.white
            bg = KtColor.main
            isAlphaClick = true
            text = "搜索"
        }
    }

    fun setData(data: JSONObject) {
    }

    var string: String
        get() {
            // Trims before returning, so "  ab " yields "ab" and whitespace-only input makes
            // isEmpty return true.
            return if (editSearch is TextView) editSearch.text.trim().toString() else ""
        }
        set(value) {
            editSearch.setText(value)
        }

    var hint: CharSequence
        get() {
            return editSearch.hint
        }
        set(value) {
            editSearch.hint = value
        }

    fun isEmpty(): Boolean {
        return string.isEmpty()
    }

    fun setOnSearchListener(onSearch: (s: String) -> Unit) {
        (editSearch as TextView).addTextAfterListener {
            onSearch(it)
        }
        editSearch.setOnEditorSearchListener {
            // The cast needs this view to be created with an Activity context; the keyboard is
            // hidden before the callback receives the trimmed text.
            hideSoft(context as Activity)
            onSearch(string)
        }
        buttonSearch.setOnClickListener {
            hideSoft(context as Activity)
            onSearch(string)
        }
    }

}
