/*
 * A frame layout that shows a JSON array as a flexible list of tappable text chips with single
 * selection. Every constructor builds the view tree through initXML before anything else. The list
 * is then found by its "list" id. A tap stores the tapped bean and redraws the list. During each
 * redraw, the bound item is compared with the stored bean to pick its colours. Callers read the
 * result through isEmpty and getValue.
 */
package com.ld.technology.station.ui.item1_goods.driver.trans

import android.content.Context
import android.util.AttributeSet
import com.ld.library.bean.SelectBean
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.custom.KtFlexListView
import com.lorsator.ktui.custom.ui_FlexList
import com.lorsator.ktui.util.KtColor
import org.json.JSONArray

class SignSelectView : KtFrameLayout {

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    /**
     * The lookup is lazy because the "list" view exists only after initXML has created the tree
     * into this layout.
     */
    private val listView: KtFlexListView<SelectBean> by lazy { findView("list") }

    private fun initXML() {
        ui_FrameLayout {
            ui_FlexList<SelectBean>("list") {
                itemUI = ui_FrameLayout {
                    ui_Text("textView") {
                        gravity = 17
                        weight = 1.0
                        margin = 3
                        textSize = 14
                        paddingH = 10
                        paddingV = 8
                        bg = "#E8F0FF"
                        textColor = KtColor.main
                        corner = 3
                    }
                }

                itemConvert { index, bean ->
                    findView<KtTextView>("textView").apply {
                        text = bean.text

                        // The comparison uses equals, so an item equal to the stored bean is drawn
                        // as selected even if it is a different instance.
                        if (bean == selectBean) {
                            setBackgroundColor(KtColor.main)
                            setTextColor(KtColor.white)
                        } else {
                            // The background set here replaces the bg given in the item template
                            // on every bind.
                            setBackgroundColor(0xFFF6F6F6.toInt())
                            setTextColor(KtColor.text)
                        }

                        // A tap always replaces the previous choice; tapping the selected chip
                        // again keeps it selected, so there is no way to clear it here.
                        setOnClickListener {
                            selectBean = bean
                            listView.notifyDataChanged()
                        }
                    }
                }
            }
        }.createView(context, this)
    }

    private var selectBean: SelectBean? = null


    /**
     * The list items are replaced, but selectBean is not reset, so an earlier choice still counts
     * for isEmpty and getValue.
     */
    fun setData(js: JSONArray) {
        listView.setNewData(js.toList(SelectBean::class.java))
    }

    fun isEmpty() = selectBean == null
    /**
     * Returns an empty string when nothing has been selected.
     */
    fun getValue(): String {
        return selectBean?.value ?: ""
    }
}
