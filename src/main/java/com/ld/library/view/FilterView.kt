/*
 * Builds a filter bar from a server-described list of search fields. The first one or two
 * non-input fields become drop-down tabs, an input field becomes a search box, and any further
 * fields go to a FilterDialog. Every field writes into the one shared Json params, keyed by the
 * field's code. Each change ends in toResult, which hands that same object to the onSelect
 * callback. Call setHttpData after the view is inflated to place the fields; loadFilter fetches
 * the array it needs for an sId, caching it per sId.
 */
package com.ld.library.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.R
import com.ld.library.dialog.FilterDialog
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotInt
import com.lorsator.json_ext.gotJson
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.isEmpty
import com.lorsator.json_ext.toList
import com.lorsator.ktui.marginTop
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.hideSoft
import com.lorsator.mvp.ext_view.setOnEditorSearchListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.popup_filter_item.view.*
import kotlinx.android.synthetic.main.view_filter.view.*
import kotlinx.android.synthetic.main.view_filter_content.view.*
import org.json.JSONArray
import org.json.JSONObject
import com.ld.library.util.BASE_URL
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.okSuccess
import com.lorsator.http.LoeHttp
import com.lorsator.json_ext.JsonArray
import com.lorsator.mvp.BaseView

class FilterView : FrameLayout {
    constructor(context: Context) : super(context) {
        initXML(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(attrs)
    }

    /**
     * The cast runs on first access, not at construction, so a context of another type only fails
     * when this is first read.
     */
    private val activity: BaseActivity by lazy {
        context as BaseActivity
    }
    /**
     * This and the two fields below are copied from the chosen server record in setHttpData and
     * stay empty until then.
     */
    var sysId = ""
        private set
    var lSysBtn = ""
        private set
    var lSysTableBtn = ""
        private set
    private var onSelect: ((param: JSONObject) -> Unit)? = null
    /**
     * One object shared with the dialog, the onSelect callback and listWhere; keys are field
     * codes, values the chosen codes or the typed text.
     */
    internal val params = Json()
    val listWhere get() = params
    /**
     * Picks which tab's item the popup edits; toggle sets it before show, and hide, the OK button
     * and the adapter all read it.
     */
    internal var selectView = 1
    private var view1Item: FilterItem? = null
    private var view2Item: FilterItem? = null
    private var viewSearchItem: FilterItem? = null

    /**
     * Any value other than 1 selects the second tab.
     */
    internal fun getSelectItem() = if (selectView == 1) view1Item else view2Item

    var isInit = false
        private set

    private fun initXML(attrs: AttributeSet?) {
        // onLayout places children by index, so the order of these two inflations matters.
        inflate(context, R.layout.view_filter, this)
        inflate(context, R.layout.view_filter_content, this)
        viewTitle.visibility = View.GONE
        recyclerFilterView.adapter = filterAdapter
        recyclerFilterView.itemAnimator = null
        viewPop.visibility = View.GONE
        viewSelect1.setOnClickListener {
            toggle(1)
        }
        viewSelect2.setOnClickListener {
            toggle(2)
        }
        // The typed text is already in params through the listener set in setData; this only
        // closes the popup and keyboard and reports again.
        editSearch.setOnEditorSearchListener {
            hide()
            (context as Activity).hideSoft()
            toResult()
        }
        textFilter.setOnClickListener {
            hide()
            (context as Activity).hideSoft()
            filterDialog.show()
        }
        // Reset only clears the ticks in the list; params and the tab colour keep their values
        // until OK is pressed.
        buttonReset.setOnClickListener {
            filterAdapter.data.forEach {
                it.isSelect = false
            }
            filterAdapter.notifyDataSetChanged()
        }
        buttonOk.setOnClickListener {
            hide()
            // Joins the codes of the ticked rows, for example "a" and "c" become "a,c". With none
            // ticked it is "", which also resets the text colour.
            val selectValue = filterAdapter.data.filter {
                it.isSelect
            }.joinToString(",") {
                it.code
            }
            if (selectView == 1) {
                textSelect1.setTextColor(if (selectValue.isEmpty()) KtColor.text else KtColor.main)
            } else {
                textSelect2.setTextColor(if (selectValue.isEmpty()) KtColor.text else KtColor.main)
            }
            params.put(getSelectItem()?.paramKey, selectValue)
            toResult()
        }
        viewMask.setOnClickListener {
            hide()
        }
    }

    /**
     * Created on first use with the same params, so values picked in the dialog land in the shared
     * object before its callback reports them.
     */
    private val filterDialog by lazy {
        FilterDialog(context as Activity, params) {
            toResult()
        }
    }

    /**
     * Every child except the title bar and the popup is pushed down by 44 while the title is
     * visible, and by 0 otherwise.
     */
    private fun resetMarginTop() {
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val view = this.getChildAt(index)
                if (view != viewTitle && view != viewPop) {
                    view.marginTop = if (viewTitle.isVisible) 44 else 0
                }
            }
        }
    }

    internal fun toResult() {
        onSelect?.invoke(params)
    }

    /**
     * index picks one record from the array, for example 0 for the first.
     */
    fun setHttpData(js: JSONArray, index: Int = 0) {
        val data = js.gotJson(index)
        lSysBtn = data.gotString("lSysBtn")
        lSysTableBtn = data.gotString("lSysTableBtn")
        sysId = data.gotString("id")
        setData(data.gotArray("lSysSearch"))
    }

    private fun setData(js: JSONArray?) {
        // With no fields the title bar stays hidden and the view still counts as initialised.
        if (js == null || js.isEmpty()) {
            viewTitle.visibility = View.GONE
            resetMarginTop()
            isInit = true
            return
        }
        viewTitle.visibility = View.VISIBLE
        val filterList = ArrayList<FilterItem>()
        val moreList = ArrayList<FilterItem>()
        if (js != null) {
            for (i in 0 until js.length()) {
                with(js.get(i) as JSONObject) {
                    filterList.add(FilterItem().apply {
                        title = gotString("text")
                        // Server type numbers become names; an unknown number gives "", which the
                        // popup treats like any non-"select" type, as a multi-pick list with OK
                        // and Reset.
                        type = when (gotInt("type")) {
                            1 -> {
                                "input"
                            }

                            2 -> {
                                "select"
                            }

                            3 -> {
                                "check"
                            }

                            4 -> {
                                "date"
                            }

                            5 -> {
                                "dateRange"
                            }

                            6 -> {
                                "range"
                            }

                            else -> {
                                ""
                            }
                        }
                        paramKey = gotString("code")
                        hint = gotString("placeholder")
                        dateType = gotString("dateType")
                        // Each lData entry's value and text become one FilterBean, the options
                        // shown in the popup.
                        val js1 = gotArray("lData").toList<JSONObject>()
                        list = js1.map {
                            FilterBean(it.gotString("value"), it.gotString("text"))
                        } as MutableList<FilterBean>
                    })
                }
            }
        }

        // Worked cases: [input, select, check] gives search=input and dialog=[select, check];
        // [select] gives tab 1 only; [select, input, date] gives tab 1, search and dialog=[date];
        // [select, check, date, range] gives both tabs and a dialog of the last two. An input at
        // position 2 or later goes to the dialog.
        if (filterList.size > 0) {
            if (filterList[0].type == "input") {
                viewSearchItem = filterList[0]
                moreList.addAll(filterList.subList(1, filterList.size))
            } else {
                if (filterList.size == 1) {
                    view1Item = filterList[0]
                } else if (filterList[1].type == "input") {
                    view1Item = filterList[0]
                    viewSearchItem = filterList[1]
                    moreList.addAll(filterList.subList(2, filterList.size))
                } else {
                    view1Item = filterList[0]
                    view2Item = filterList[1]
                    moreList.addAll(filterList.subList(2, filterList.size))
                }
            }
            if (moreList.isNotEmpty()) {
                filterDialog.setData(moreList)
            }
        }

        viewSelect1.isVisible = view1Item != null
        // Each placed field starts with an empty value, so its key is in params before anything is
        // chosen.
        view1Item?.apply {
            textSelect1.text = title
            params.put(paramKey, "")
        }
        viewSelect2.isVisible = view2Item != null
        view2Item?.apply {
            textSelect2.text = title
            params.put(paramKey, "")
        }
        viewSearch.isVisible = viewSearchItem != null
        viewSearchItem?.apply {
            editSearch.hint = hint
            params.put(paramKey, "")
            // Every text change is written and reported at once, not only when the search action
            // fires.
            editSearch.setTextListener {
                params.put(paramKey, it)
                toResult()
            }
        }
        textFilter.isVisible = moreList.isNotEmpty()
        resetMarginTop()
        isInit = true
    }

    /**
     * Both tabs share this adapter; show swaps in the current item's option list. The ticks live
     * on the FilterBean objects themselves, so they survive closing and reopening.
     */
    val filterAdapter: QuickAdapter<FilterBean> =
        object : QuickAdapter<FilterBean>(R.layout.popup_filter_item) {
            override fun View.convert(holder: BaseViewHolder, bean: FilterBean) {
                findViewById<TextView>(R.id.textView).text = bean.name
                if (bean.isSelect) {
                    findViewById<TextView>(R.id.textView).setTextColor(KtColor.main)
                    findViewById<ImageView>(R.id.imageTrue).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.textView).setTextColor(KtColor.text)
                    findViewById<ImageView>(R.id.imageTrue).visibility = View.GONE
                }
                viewItem.setOnClickListener {
                    // Single choice: a tap clears the other ticks and toggles this one. It then
                    // closes the popup and shows the chosen name, or the field title when
                    // deselected, and stores the code or "". Other types only toggle the tick and
                    // wait for OK.
                    if (getSelectItem()?.type == "select") {
                        val select = !bean.isSelect
                        data.forEach {
                            it.isSelect = false
                        }
                        bean.isSelect = select
                        hide()
                        if (selectView == 1) {
                            this@FilterView.textSelect1.text = if (bean.isSelect) bean.name else {
                                getSelectItem()!!.title
                            }
                            this@FilterView.textSelect1.setTextColor(if (bean.isSelect) KtColor.main else KtColor.text)
                        } else {
                            this@FilterView.textSelect2.text = if (bean.isSelect) bean.name else {
                                getSelectItem()!!.title
                            }
                            this@FilterView.textSelect2.setTextColor(if (bean.isSelect) KtColor.main else KtColor.text)
                        }
                        params.put(getSelectItem()?.paramKey, if (select) bean.code else "")
                        toResult()
                    } else {
                        bean.isSelect = !bean.isSelect
                        notifyItemChanged(holder.layoutPosition)
                    }
                }
            }
        }

    /**
     * While the popup is open, a tap on either tab only closes it; a second tap opens the other
     * tab.
     */
    private fun toggle(select: Int) {
        if (viewPop.visibility == View.VISIBLE) {
            hide()
        } else {
            selectView = select
            show()
        }
    }

    internal fun hide() {
        if (viewPop.visibility != View.VISIBLE) return
        // The popup turns GONE only when the 80 ms mask animation ends. Until then show returns
        // early, because it still sees the popup as VISIBLE.
        viewContent.animate().setDuration(80).scaleY(0f)
        viewMask.animate()
            .setDuration(80)
            .alpha(0f)
            .withEndAction {
                // The arrow restored is the one for selectView at the end of the animation.
                if (selectView == 1) {
                    imageSelect1.scaleY = 1f
                } else {
                    imageSelect2.scaleY = 1f
                }
                viewPop.visibility = View.GONE
            }
    }

    fun show() {
        if (viewPop.visibility == View.VISIBLE) return
        viewPop.visibility = View.VISIBLE
        if (selectView == 1) {
            // A vertical scale of -1 flips the tab's arrow while its popup is open.
            imageSelect1.scaleY = -1f
        } else {
            imageSelect2.scaleY = -1f
        }
        // A single-choice list applies on tap, so the OK and Reset bar is hidden for it.
        viewBottom.visibility = if (getSelectItem()?.type == "select") {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Relies on setData having placed an item for the current tab; tabs without one are
        // hidden.
        filterAdapter.setNewData(getSelectItem()!!.list)
        viewContent.scaleY = 0f
        viewMask.alpha = 0f
        viewContent.animate().setDuration(80).scaleY(1f)
        viewMask.animate().setDuration(80).alpha(1f)
    }

    fun setOnSelect(onSelect: ((param: JSONObject) -> Unit)) {
        this.onSelect = onSelect
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        try {
            val totalHeight: Int
            val child0 = getChildAt(0)
            // Child 0 gets its measured height at the top; children 1 and 2 both fill the rest
            // below it, overlapping each other.
            child0.layout(0, 0, right - left, child0.measuredHeight)
            totalHeight = child0.measuredHeight
            val child1 = getChildAt(1)
            child1.layout(0, totalHeight, right - left, bottom - top)
            val child2 = getChildAt(2)
            child2.layout(0, totalHeight, right - left, bottom - top)


        } catch (e: Exception) {
            // If a child is missing or layout throws, the error is logged and the remaining
            // children are not placed in this pass.
            Log.e("AndroidRuntime", "" + e)
        }
    }
}

/**
 * An empty sId returns an empty array with no request. A cached body is reused unless IS_DEBUG is
 * set; in debug builds every call refetches. On success the raw body is cached before the parsed
 * array goes to ok.
 */
fun BaseView.loadFilter(sId: String, ok: ((JSONArray) -> Unit)) {
    if (sId.isEmpty()) {
        ok(JsonArray())
        return
    }
    val cacheData = FilterCacheDb.get(sId)
    if (cacheData != null && !IS_DEBUG) {
        ok(JsonArray(cacheData))
        return
    }
    LoeHttp.get("${BASE_URL}/AppCommon/SysResources")
        .param("sId", sId)
        .okSuccess(base) {
            FilterCacheDb.put(sId, it.string)
            ok(it.array)
        }
}
