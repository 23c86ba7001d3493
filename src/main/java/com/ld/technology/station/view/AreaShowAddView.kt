/*
 * Shows a set of chosen areas as a four-column grid that ends in one "add" cell, and lets the user
 * remove or pick areas. Each cell is a text label with a small icon on its right; the icon removes
 * a chosen area, and the label of the empty-id cell opens the area picker. The picker's result
 * replaces the whole grid, with a fresh placeholder added at the end so that getData can always
 * drop the last item.
 */
package com.ld.technology.station.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ld.technology.station.R
import com.ld.technology.station.bean.AreaBean
import com.ld.technology.station.ui.pub.selectAreas
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_view.setDelayClickListener

class AreaShowAddView : KtFrameLayout {
    /**
     * Looked up lazily because the list view exists only after initXML has built the layout; the
     * !! throws if the list has no adapter.
     */
    val adapter: BaseQuickAdapter<AreaBean, *> by lazy { findView<KtListView<AreaBean>>("list").uiAdapter!! }
    /**
     * Passed to selectAreas as the picker's heading; it stays empty until setData is called.
     */
    private var title = ""

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initXML()
    }

    private fun initXML() {
        ui_FrameLayout {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            ui_List<AreaBean>("list") {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                type = "grid"
                spanCount = 4
                itemAnimator = null
                isScroll = false
                itemUI = ui_FrameLayout {
                    ui_Text("textView") {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.CENTER
                        weight = 1.0
                        marginV = 3
                        marginH = 3
                        isAlphaClick = true
                        paddingRight = 20
                        paddingLeft = 5
                        paddingV = 8
                        ellipsis = TextUtils.TruncateAt.END
                        maxLines = 1
                        textSize = 13
                        bg = "#E8F0FF"
                        textColor = KtColor.main
                        corner = 3
                    }
                    ui_Image("imageView") {
                        width = 32
                        height = 40
                        padding = 10
                        layoutGravity = Gravity.RIGHT
                        isAlphaClick = true
                        srcRes = R.mipmap.icon_close_line_main
                    }
                }
                // Starts with a single placeholder, so an empty view shows only the add cell.
                datas = arrayListOf(AreaBean())
                itemConvert { adapter, position, data ->
                    val textView = findView<KtTextView>("textView")
                    val imageView = findView<KtImageView>("imageView")
                    // An item with an empty id is the placeholder; every other item shows its
                    // name.
                    textView.text = if (data.id.isEmpty()) "添加" else data.name
                    imageView.setOnClickListener {
                        adapter.remove(position)
                    }
                    textView.setDelayClickListener {
                        // The picker gets the current areas without the placeholder, and its
                        // result is shown with a new placeholder on the end.
                        context.selectAreas(title, getData()) {
                            it.add(AreaBean())
                            adapter.setNewData(it)
                        }
                    }
                    imageView.setImageResource(if (data.id.isEmpty()) R.mipmap.icon_add_line_main else R.mipmap.icon_close_line_main)
                    // Set after the click listeners because setOnClickListener makes a view
                    // clickable. Only real items can be removed, and only the placeholder opens
                    // the picker.
                    imageView.isClickable = data.id.isNotEmpty()
                    textView.isClickable = data.id.isEmpty()
                }
            }
        }.createView(context, this)
    }

    // The last item is the "add" placeholder and is left out
    fun getData(): ArrayList<AreaBean> {
        val data = arrayListOf<AreaBean>()
        // With three areas plus the placeholder, the size is 4 and items 0 to 2 are copied. The
        // copy is a new list, not a view over the adapter's data.
        data.addAll(adapter.data.subList(0, adapter.data.size - 1))
        return data
    }

    /**
     * The list is shown as given, so it should end with an empty-id item; otherwise getData drops
     * a real area.
     */
    fun setData(title: String, list: List<AreaBean>) {
        this.title = title
        adapter.setNewData(list)
    }
}
