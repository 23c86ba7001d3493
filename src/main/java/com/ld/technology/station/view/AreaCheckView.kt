/*
 * Shows a three-level area picker (province, city, district) as a four-column grid of AreaBean
 * items read from DbArea. The current drill-down path is held in nowProvince and nowCity, while
 * the chosen areas live in the attached AreaShowView. Clicking an item at a level that has not
 * been entered yet moves down a level. Otherwise the click toggles the item's selection, first
 * removing any overlapping ancestor or descendant choices. Every path change fires the path
 * listener and then calls loadData, which the host must also call once to fill the grid at first.
 */
package com.ld.technology.station.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ld.technology.station.bean.AreaBean
import com.lorsator.json_ext.toBean
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.tencent.qcloud.tuicore.dao.DbArea
import org.json.JSONObject

class AreaCheckView : KtFrameLayout {
    var nowProvince: AreaBean? = null
    var nowCity: AreaBean? = null

    private var onPathListener: (() -> Unit)? = null

    /**
     * Highlighting depends on this view's data, so assigning a new one redraws every cell.
     */
    var areaShowView: AreaShowView? = null
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    fun setOnPathListener(on: () -> Unit) {
        onPathListener = on
    }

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
     * Lazy because the list only exists after initXML has built the layout.
     */
    val adapter: BaseQuickAdapter<AreaBean, *> by lazy { findView<KtListView<AreaBean>>("list").uiAdapter!! }


    //初始化本View的UI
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
                        marginTop = 8
                        marginRight = 8
                        paddingH = 5
                        ellipsis = TextUtils.TruncateAt.END
                        maxLines = 1
                        textSize = 13
                        paddingV = 9
                        bg = "#E8F0FF"
                        textColor = KtColor.main
                        corner = 3
                    }
                }

                // The click listener is set again on every bind because item views are recycled
                // between rows.
                itemConvert { _, _, item ->
                    val textView = findView<KtTextView>("textView")
                    textView.text = item.nickName.ifEmpty { item.name }
                    // A selected item is highlighted only inside a city, or when it is the
                    // whole-area entry that carries a nickName. For example, at the top level a
                    // selected province stays grey. One level down, only the selected
                    // whole-province entry turns blue.
                    if (item.isSelect() && (nowCity != null || item.nickName.isNotEmpty())) {
                        textView.setBackgroundColor(0xFFE8F0FF.toInt())
                        textView.setTextColor(KtColor.main)
                    } else {
                        textView.setBackgroundColor(0xFFF6F6F6.toInt())
                        textView.setTextColor(KtColor.text)
                    }
                    textView.setOnClickListener {
                        onChange(item)
                    }
                }
            }
        }.createView(context, this)
    }

    /**
     * With a province already open, the province-type item in the grid is the whole-province copy
     * made by loadData, so clicking it toggles that selection instead of drilling down.
     */
    private fun onChange(item: AreaBean) {
        if (item.isProvince()) {
            if (nowProvince == null) {
                nowProvince = item
                onPathListener?.invoke()
                loadData()
            } else {
                if (item.isSelect()) {
                    areaShowView?.remove(item)
                } else {
                    // Selecting a whole province first clears every city or district chosen under
                    // it.
                    areaShowView?.removeByProvince(item.id)
                    areaShowView?.add(item)
                }
            }
        } else if (item.isCity()) {
            if (nowCity == null) {
                nowCity = item
                onPathListener?.invoke()
                loadData()
            } else {
                if (item.isSelect()) {
                    areaShowView?.remove(item)
                } else {
                    areaShowView?.removeByCity(item.id)
                    // The whole-province choice and the city choice would overlap, so the parent
                    // province is dropped before the city is added.
                    areaShowView?.remove(item.provinceId)
                    areaShowView?.add(item)
                }
            }
        } else {
            if (item.isSelect()) {
                areaShowView?.remove(item)
            } else {
                // Selecting a single district removes the broader city and province entries that
                // contain it.
                areaShowView?.remove(item.cityId)
                areaShowView?.remove(item.provinceId)
                areaShowView?.add(item)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Compares ids linearly against the shown selections. Returns false when no AreaShowView is
     * attached.
     */
    private fun AreaBean.isSelect(): Boolean {
        areaShowView?.getData()?.forEach {
            if (id == it.id) {
                return true
            }
        }
        return false
    }

    /**
     * Goes up one level and reloads. Does nothing at the top level.
     */
    fun back() {
        if (nowCity != null) {
            nowCity = null
            onPathListener?.invoke()
            loadData()
        } else if (nowProvince != null) {
            nowProvince = null
            onPathListener?.invoke()
            loadData()
        }
    }

    /**
     * Goes straight back to the province list. Does nothing when already there.
     */
    fun reset() {
        if (nowProvince != null) {
            nowProvince = null
            nowCity = null
            onPathListener?.invoke()
            loadData()
        }
    }

    /**
     * Any exception is logged, and the entries collected so far are still shown.
     */
    fun loadData() {
        val list = arrayListOf<AreaBean>()
        try {
            if (nowCity != null) {
                // The copy keeps the city's id, so selecting "全市" means selecting the city itself.
                nowCity!!.copy().apply {
                    nickName = "全市"
                    list.add(this)
                }
                val array = DbArea.getList(nowCity!!.id)
                if (array != null) {
                    for (i in 0 until array.length()) {
                        (array.get(i) as JSONObject).toBean<AreaBean>().apply {
                            // Children are stamped with their ancestor ids, so onChange can remove
                            // the containing city or province on selection.
                            provinceId = nowProvince!!.id
                            cityId = nowCity!!.id
                            list.add(this)
                        }
                    }
                }
            } else if (nowProvince != null) {
                nowProvince!!.copy().apply {
                    nickName = "全省"
                    list.add(this)
                }
                val array = DbArea.getList(nowProvince!!.id)
                if (array != null) {
                    for (i in 0 until array.length()) {
                        (array.get(i) as JSONObject).toBean<AreaBean>().apply {
                            provinceId = nowProvince!!.id
                            // At this level each child is a city, so its own id becomes its
                            // cityId.
                            cityId = id
                            list.add(this)
                        }
                    }
                }
            } else {
                val array = DbArea.getList()
                if (array != null) {
                    for (i in 0 until array.length()) {
                        (array.get(i) as JSONObject).toBean<AreaBean>().apply {
                            // Top-level rows are provinces, so each one is its own provinceId.
                            provinceId = id
                            list.add(this)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
        // Replaces the grid contents. An empty list clears the grid.
        adapter.setNewData(list)
    }
}
