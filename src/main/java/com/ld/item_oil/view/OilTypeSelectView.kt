/*
 * Shows fuel options in a non-scrolling three-column grid and keeps at most one selected Bean.
 * setData fills the grid from a JSON array and clears the selection when no new item shares its
 * fuelID. Tapping a cell stores that item in selectBean and redraws the grid, so every cell whose
 * fuelID matches is highlighted. isEmpty and getFuelID read that same field.
 */
package com.ld.item_oil.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.lorsator.json_ext.toList
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.R
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import org.json.JSONArray

/**
 * 油品选择
 */
class OilTypeSelectView : KtFrameLayout {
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

    /**
     * Looked up lazily by the "list" tag, so it resolves only after initXML has built the list.
     */
    private val listView by lazy { findView<KtListView<Bean>>("list") }

    /**
     * Null means nothing is selected. It is shared by the cell binding, the click handler and the
     * getters.
     */
    private var selectBean: Bean? = null

    private fun initXML() {
        initUI {
            width = -1
            ui_List<Bean>("list") {
                width = -1
                type = "grid"
                isScroll = false
                spanCount = 3
                emptyUI = ui_LinearLayout {
                    width = -1
                    gravity = Gravity.CENTER_HORIZONTAL
                    paddingTop = 20
                    paddingBottom = 5
                    ui_Image {
                        width = -1
                        height = 90
                        srcRes = R.mipmap.img_empty_order
                    }
                    ui_Text {
                        marginTop = 18
                        textSize = 12
                        textColor = KtColor.grayLight
                        text = "暂未上架油品，敬请期待"
                    }
                }
                itemUI {
                    width = -1
                    ui_Text("textView") {
                        width = -1
                        margin = 6
                        gravity = Gravity.CENTER
                        textSize = 14
                        paddingH = 8
                        paddingV = 8
                    }
                }
                itemConvert { adapter, index, bean ->
                    val textView = findView<KtTextView>("textView")

                    textView.text = bean.oilName

                    // Matching on fuelID rather than object identity lets a selection survive
                    // setData with fresh Bean objects. With no selection, the null never equals a
                    // String, so all cells draw unselected.
                    if (bean.fuelID == selectBean?.fuelID) {
                        textView.setBackgroundDrawable(ui_Shape {
                            color = KtColor.main
                            corner = 4
                        }.createDrawable())
                        textView.setTextColor(KtColor.white)
                    } else {
                        textView.setBackgroundDrawable(ui_Shape {
                            color = 0xFFF5F5F5.toInt()
                            corner = 4
                        }.createDrawable())
                        textView.setTextColor(KtColor.text)
                    }

                    // Every item is redrawn because the previously highlighted cell must lose its
                    // highlight, not just the tapped one.
                    textView.setOnClickListener {
                        selectBean = bean
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun setData(js: JSONArray) {
        val list = js.toList<Bean>()
        // For example, if "92" is selected and the new list has no fuelID "92", the selection is
        // dropped.
        if (list.none { it.fuelID == selectBean?.fuelID }) {
            selectBean = null
        }
        listView.uiAdapter?.setNewData(list)
    }

    fun isEmpty(): Boolean {
        return null == selectBean
    }

    /**
     * Returns "" both when nothing is selected and when the selected Bean has an empty fuelID.
     * isEmpty tells these apart.
     */
    fun getFuelID(): String {
        return selectBean?.fuelID ?: ""
    }

    /**
     * Filled by toList from each JSON entry. fuelID keys the selection and oilName is the cell
     * text.
     */
    class Bean {
        var fuelID = ""
        var oilName = ""
    }
}
