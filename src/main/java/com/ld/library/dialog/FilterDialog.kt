/*
 * Builds a bottom-sheet filter form from a list of FilterItem and writes the user's choices into a
 * caller-supplied JSONObject. setData stores the items and calls initUI, which rebuilds one
 * section per item in layoutContent once the dialog view exists. Each create method inflates its
 * section, then attaches onToParams and onReset closures to that item. Reset runs every onReset.
 * OK runs every onToParams against params, dismisses the dialog, then calls ok. isEmpty reads
 * params back to check whether any item's key holds a non-empty string.
 */
package com.ld.library.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.ld.library.R
import com.ld.library.view.FilterBean
import com.ld.library.view.FilterItem
import com.lorsator.json_ext.gotString
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.KtEditText
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Edit
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseBottomDialog
import org.json.JSONObject

/**
 * params is changed in place when OK is tapped, so the caller reads the chosen filters from its
 * own object after ok fires.
 */
class FilterDialog(activity: Activity, private val params: JSONObject, private val ok: () -> Unit) : BaseBottomDialog(activity, R.layout.dialog_filter) {
    /**
     * List order sets the order of the sections on screen and the order in which the OK and Reset
     * closures run.
     */
    private val itemList = ArrayList<FilterItem>()
    override fun ViewGroup.onView() {
        setCancelAfterDismiss()
        findViewById<KtImageView>(R.id.buttonDelete).setOnClickListener { dismiss() }

        findViewById<KtButton>(R.id.buttonReset).setOnClickListener { itemList.forEach { item ->item.onReset?.invoke() } }

        // params is filled before ok is invoked, so the callback always sees the updated values.
        findViewById<Button>(R.id.buttonOk).setOnClickListener {
            itemList.forEach { item -> item.onToParams?.invoke(params) }
            dismiss()
            ok.invoke()
        }

        // Builds any items passed to setData before the view existed, because initUI returned
        // early then.
        initUI()
    }

    /**
     * Replaces the items, and if the view is already built, rebuilds every section at once.
     */
    fun setData(items: List<FilterItem>) {
        itemList.clear()
        itemList.addAll(items)
        initUI()
    }

    /**
     * Returns true only when each item's paramKey reads back as an empty string, and also when
     * there are no items. It checks params, not the widgets, so changes made on screen count only
     * after OK.
     */
    fun isEmpty(): Boolean {
        itemList.forEach { item ->
            if (params.gotString(item.paramKey).isNotEmpty()) return false
        }
        return true
    }

    private fun initUI() {
        // Until the dialog view is initialized, there is nowhere to add sections, so building
        // waits for onView.
        if (!isInit) return
        // Clears the old sections so repeated setData calls do not stack duplicates.
        rootView.findViewById<LinearLayout>(R.id.layoutContent).removeAllViews()
        // An item whose type matches none of these gets no section and no closures, so OK and
        // Reset skip it.
        itemList.forEach { item ->
            when (item.type) {
                "select" -> createSelect(item, true)
                "check" -> createSelect(item, false)
                "input" -> createInput(item)
                "range" -> createRange(item)
            }
        }
    }

    /**
     * 单选多选布局生成
     */
    private fun createSelect(item: FilterItem, isSingle: Boolean) {
        // A bold title above a three-column, non-scrolling grid of choices whose selection lives
        // in each FilterBean.isSelect.
        val uiAdapter = ui_LinearLayout {
            width = -1
            ui_Text {
                text = item.title
                textSize = 16
                bold = true
                marginLeft = 15
                marginTop = 10
                marginBottom = 4
            }
            ui_List<FilterBean>("list") {
                width = -1
                type = "grid"
                spanCount = 3
                marginH = 10
                marginBottom = 10
                itemAnimator = null
                isScroll = false
                itemUI = ui_FrameLayout {
                    ui_Text("textView") {
                        height = -2
                        width = -1
                        gravity = Gravity.CENTER
                        weight = 1.0
                        margin = 5
                        textSize = 14
                        paddingH = 8
                        paddingV = 10
                        maxLines = 1
                        ellipsis = TextUtils.TruncateAt.END
                        bg = "#E8F0FF"
                        textColor = KtColor.main
                        corner = 5
                    }
                }
                itemConvert { adapter, position, data ->
                    val textView = findView<KtTextView>("textView")
                    textView.text = data.name
                    // Selected cells get the outlined drawable, and the rest get a flat grey
                    // background, so every rebinding redraws the state.
                    if (data.isSelect) {
                        textView.setBackgroundResource(R.drawable.shape_main_line_bg_corner5)
                        textView.setTextColor(KtColor.main)
                    } else {
                        textView.setBackgroundColor(0xFFF6F6F6.toInt())
                        textView.setTextColor(KtColor.text)
                    }
                    textView.setOnClickListener {
                        // Single mode clears every flag, then sets the toggled value on this cell.
                        // Tapping the chosen cell again leaves nothing selected.
                        if (isSingle) {
                            val isSelect = !data.isSelect
                            (adapter.data as List<FilterBean>).forEach { it.isSelect = false }
                            data.isSelect = isSelect
                            (adapter).notifyDataSetChanged()
                        } else {
                            // Multi mode flips only this cell and refreshes just its row.
                            data.isSelect = !data.isSelect
                            (adapter).notifyItemChanged(position)
                        }
                    }
                }

                datas = item.list
            }
        }.createView(getActivity(), rootView.findViewById(R.id.layoutContent)).findView<KtListView<FilterBean>>("list").uiAdapter!!
        item.setOnToParams {
            // Joins the codes of the selected beans in list order. For example, if the beans with
            // codes "a" and "c" are selected, the value is "a,c". With nothing selected it is "",
            // which isEmpty treats as unset.
            val value = uiAdapter.data.filter { (it as FilterBean).isSelect }.joinToString(",") { (it as FilterBean).code }

            it.put(item.paramKey, value)
        }
        // Only clears the selection flags. params keeps its old value until OK is tapped.
        item.setOnReset {
            (uiAdapter.data as List<FilterBean>).forEach { it.isSelect = false }
            uiAdapter.notifyDataSetChanged()
        }
    }

    private fun createInput(item: FilterItem) {
        val et = ui_LinearLayout {
            width = -1
            ui_Text {
                text = item.title
                textSize = 16
                bold = true
                marginLeft = 15
                marginTop = 10
                marginBottom = 4
            }
            ui_Edit("edit") {
                width = -1
                height = 35
                marginH = 15
                marginBottom = 10
                bg = "#F6F6F6"
                corner = 5
                maxLines = 1
                isClear = true
                // When the item has no hint, the title is appended to a fixed prompt prefix.
                hint = item.hint.ifEmpty { "请输入" + item.title }
                paddingLeft = 15
                paddingRight = 12
            }
        }.createView(getActivity(), rootView.findViewById(R.id.layoutContent)).findView<KtEditText>("edit")
        item.setOnToParams {
            // Stores the trimmed text, so an input containing only spaces is saved as "".
            it.put(item.paramKey, et.text.toString().trim())
        }
        item.setOnReset {
            et.setText("")
        }
    }

    private fun createRange(item: FilterItem) {
        val lv = ui_LinearLayout {
            width = -1
            ui_Text {
                text = item.title
                textSize = 16
                bold = true
                marginLeft = 15
                marginTop = 10
                marginBottom = 4
            }
            ui_LinearLayout {
                width = -1
                // Orientation 0 lays the two bounds and the dash side by side.
                orientation = 0
                height = 35
                marginH = 15
                marginBottom = 10
                ui_Edit("edit1") {
                    width = 0
                    weight = 1.0
                    height = 35
                    bg = "#F6F6F6"
                    corner = 5
                    maxLines = 1
                    isClear = true
                    hint = "请输入"
                    paddingLeft = 15
                    paddingRight = 12
                }
                ui_Text {
                    text = "-"
                    marginH = 8
                }
                ui_Edit("edit2") {
                    width = 0
                    weight = 1.0
                    height = 35
                    bg = "#F6F6F6"
                    corner = 5
                    maxLines = 1
                    hint = "请输入"
                    isClear = true
                    paddingLeft = 15
                    paddingRight = 12
                }
            }
        }.createView(getActivity(), rootView.findViewById(R.id.layoutContent))
        val et1 = lv.findView<KtEditText>("edit1")
        val et2 = lv.findView<KtEditText>("edit2")
        item.setOnToParams {
            // When both bounds are blank, an empty string is stored, so isEmpty counts this range
            // as unset; else the bounds go as "low,high".
            if (et1.text.toString().trim().isEmpty() && et2.text.toString().trim().isEmpty()) {
                it.put(item.paramKey, "")
            } else {
                // A blank side stays empty in the pair. For example, a low bound of 5 with a blank
                // high bound is stored as "5,".
                it.put(item.paramKey, "${et1.text.toString().trim()},${et2.text.toString().trim()}")
            }
        }
        // Clears both fields, and the next OK then stores "" for this key.
        item.setOnReset {
            et1.setText("")
            et2.setText("")
        }
    }
}
