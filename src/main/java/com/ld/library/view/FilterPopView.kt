/*
 * Shows a dropdown of filter options under a header view and writes the chosen codes into a shared
 * JSON params object. init binds the header, a ViewGroup whose first child is the title TextView
 * and whose second is the arrow; setData then loads one FilterItem into the adapter. An item of
 * type "select" acts as single choice and applies as soon as a row is tapped. Other types toggle
 * rows and apply through the OK button, which joins the selected codes with commas. After each
 * apply the whole params object goes to the onSelect callback, and the header alpha shows whether
 * anything is selected.
 */
package com.ld.library.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.R
import com.lorsator.json_ext.Json
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.view_filter_content.view.*
import org.json.JSONException
import org.json.JSONObject

class FilterPopView : KtFrameLayout {

    private var arrowView: View? = null

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initXML()
    }

    private var params = Json()
    private var viewSelect: ViewGroup? = null
    private var textView: TextView? = null

    fun init(viewSelect: ViewGroup, params: JSONObject) {
        try {
            this.viewSelect = viewSelect
            this.textView = viewSelect.getChildAt(0) as TextView
            this.arrowView = viewSelect.getChildAt(1)
            // Keeps the caller's object itself, so every later put writes straight into it.
            this.params = params
            viewSelect.setOnClickListener { toggle() }
            viewPop.visibility = View.GONE
        } catch (e: Exception) {
            // A header whose first child is not a TextView throws here, and the error is only
            // logged, leaving the view partly bound.
            Log.e("AndroidRuntime", "" + e)
        }
    }

    private fun initXML() {
        inflate(context, R.layout.view_filter_content, this)
        recyclerFilterView.adapter = filterAdapter
        // Turns off item animations, so selection changes from notifyItemChanged redraw without an
        // animation.
        recyclerFilterView.itemAnimator = null
        buttonReset.setOnClickListener {
            filterAdapter.data.forEach { it.isSelect = false }
            filterAdapter.notifyDataSetChanged()
            // Reset only clears the pending choice; nothing is reported and the alpha stays
            // unchanged until OK is tapped.
            params.put(selectItem?.paramKey, "")
        }
        buttonOk.setOnClickListener {
            hide()
            // If options "a" and "c" are selected this gives "a,c"; if none are selected it gives
            // "", and the header fades to 0.5.
            val filters = filterAdapter.data.filter { it.isSelect }.joinToString(",") { it.code }
            viewSelect?.alpha = if (filters.isNotEmpty()) 1f else 0.5f
            params.put(selectItem?.paramKey, filters)
            toResult()
        }
        viewMask.setOnClickListener { hide() }
    }

    //当前选择条件 类似列表等
    private var selectItem: FilterItem? = null

    @Throws(JSONException::class)
    fun setData(item: FilterItem) {
        selectItem = item
        textView?.text = item.title
        // Loading an item clears its key, so any earlier value under that key is dropped.
        params.put(item.paramKey, "")
        // The reset and OK bar appears only for multi-select items, because single choice applies
        // on tap.
        viewBottom.visibility = if (item.type != "select") View.VISIBLE else View.GONE
        filterAdapter.setNewData(item.list)
    }

    val filterAdapter: QuickAdapter<FilterBean> = object : QuickAdapter<FilterBean>(R.layout.popup_filter_item) {
        override fun View.convert(holder: BaseViewHolder, bean: FilterBean) {
            val countTextView = this.findViewById<TextView>(R.id.textView)
            countTextView.text = bean.name
            if (bean.isSelect) {
                this.findViewById<TextView>(R.id.textView).setTextColor(KtColor.main)
                this.findViewById<ImageView>(R.id.imageTrue).visibility = View.VISIBLE
            } else {
                this.findViewById<TextView>(R.id.textView).setTextColor(KtColor.text)
                this.findViewById<ImageView>(R.id.imageTrue).visibility = View.GONE
            }
            this.findViewById<KtLinearLayout>(R.id.viewItem).setOnClickListener {
                if (selectItem?.type == "select") {
                    // The new state is taken before every row is cleared; otherwise clearing would
                    // lose it. Tapping the row that is already selected therefore leaves no row
                    // selected and writes "".
                    val select = !bean.isSelect
                    data.forEach { it.isSelect = false }
                    bean.isSelect = select
                    notifyDataSetChanged()
                    hide()
                    // 单选时在筛选栏标题上显示选中项
                    this@FilterPopView.textView?.text = if (bean.isSelect) bean.name else selectItem!!.title
                    viewSelect?.alpha = if (bean.isSelect) 1f else 0.5f
                    params.put(selectItem?.paramKey, if (select) bean.code else "")
                    toResult()
                } else {
                    bean.isSelect = !bean.isSelect
                    // In multi-select mode a tap only toggles and redraws that row; params change
                    // only when OK is tapped.
                    notifyItemChanged(holder.layoutPosition)
                }
            }
        }

    }

    private var onSelect: ((JSONObject) -> Unit)? = null

    //回调选中结果
    private fun toResult() {
        // Passes the same mutable params object each time, holding every key written so far.
        onSelect?.invoke(params)
    }

    fun setOnSelect(onSelect: (JSONObject) -> Unit) {
        this.onSelect = onSelect
    }

    private fun toggle() {
        if (viewPop.visibility == View.VISIBLE) {
            hide()
        } else {
            show()
        }
    }

    fun hide() {
        if (viewPop.visibility != View.VISIBLE) {
            return
        }
        // viewPop stays VISIBLE until the 80 ms mask fade ends, so a call to show during that time
        // returns early.
        viewContent.animate().setDuration(80).scaleY(0f)
        viewMask.animate().setDuration(80).alpha(0f).withEndAction {
            arrowView?.scaleY = 1f
            viewPop.visibility = View.GONE
        }
    }

    fun show() {
        if (viewPop.visibility == View.VISIBLE) {
            return
        }
        viewPop.visibility = View.VISIBLE
        // The arrow is flipped while the popup is open, and hide's end action flips it back.
        arrowView?.scaleY = -1f
        // The start values are reset so that each opening grows from collapsed and fades in from
        // transparent.
        viewContent.scaleY = 0f
        viewMask.alpha = 0f
        viewContent.animate().setDuration(80).scaleY(1f)
        viewMask.animate().setDuration(80).alpha(1f)
    }

}
