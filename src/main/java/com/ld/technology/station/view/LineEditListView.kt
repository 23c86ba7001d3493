/*
 * A vertical route editor that lists sites as rows of a single list, each marked as start,
 * intermediate stop or end by its typeID, with a button that inserts new stops. Every constructor
 * builds the layout first, so the lazy adapter and buttonAdd lookups find their views on first
 * use. Row binding reads isInfo, and setting isInfo hides the add button and rebinds all rows,
 * switching between an editable form and a read-only display. Address edits open SiteAddActivity
 * and copy the returned bean into the row's own SiteBean in place.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ld.library.selectlocation.MapPositionActivity
import com.ld.technology.station.R
import com.ld.technology.station.bean.SiteBean
import com.ld.technology.station.ui.item1_goods.publisher.SiteAddActivity
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_RelativeLayout
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_java.loadFieldsBy
import com.lorsator.mvp.ext_view.setDelayClickListener

open class LineEditListView : KtLinearLayout {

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
     * Looked up by the "linesList" name given in initXML; the non-null assertion throws if that
     * list has no adapter.
     */
    val adapter: BaseQuickAdapter<SiteBean, *> by lazy { findView<KtListView<SiteBean>>("linesList").uiAdapter!! }
    val buttonAdd: KtTextView by lazy { findView<KtTextView>("buttonAdd") }


    /**
     * Read-only mode when true. Rows are not re-read from this flag on their own, so the setter
     * must call notifyDataSetChanged to refresh delete buttons, arrows and hints.
     */
    var isInfo = false
        set(value) {
            field = value
            buttonAdd.visibility = if (!value) VISIBLE else GONE
            adapter.notifyDataSetChanged()
        }

    /**
     * Set only by setData, which keeps references to the first and last beans; adding or removing
     * rows later does not change these.
     */
    var startSite = SiteBean()
    var endSite = SiteBean()

    /**
     * For a list of three sites, startSite is list[0] and endSite is list[2]. An empty list still
     * clears the rows but leaves both fields as they were.
     */
    fun setData(list: List<SiteBean>) {
        adapter.setNewData(list)
        if (list.isNotEmpty()) {
            startSite = list[0]
            endSite = list[list.size - 1]
        }
    }


    private fun initXML() {
        ui_LinearLayout {
            width = -1
            orientation = LinearLayout.VERTICAL
            bg = 0xFFF4F9FB.toInt()
            corner = 2
            // Scrolling is turned off, so the list sizes to all rows inside the outer layout
            // rather than scrolling itself.
            ui_List<SiteBean>("linesList") {
                width = -1
                itemAnimator = null
                isScroll = false
                itemUI = ui_FrameLayout {
                    width = -1
                    ui_RelativeLayout {
                        width = -1
                        // Connector above the icon, stretched from the row top down to the icon's
                        // bottom so it joins the previous row's lower line.
                        ui_View("lineTop") {
                            width = 1
                            marginLeft = 23.5
                            alignParentTop = true
                            alignBottom = "imageTitle"
                            bg = KtColor.lineDeep
                        }
                        ui_Image("imageTitle") {
                            width = 18
                            height = 18
                            alignParentTop = true
                            marginLeft = 15
                            marginTop = 15
                            srcRes = R.mipmap.icon_goods_trans_icon_start
                        }
                        // Connector below the icon down to the bottom of layoutContent, so its
                        // length follows the row's text height.
                        ui_View("lineBottom") {
                            width = 1
                            marginLeft = 23.5
                            below = "imageTitle"
                            alignBottom = "layoutContent"
                            bg = KtColor.lineDeep
                        }
                        //删除按钮
                        ui_Image("buttonDelete") {
                            width = 46
                            height = 46
                            padding = 15
                            marginTop = 2
                            alignParentRight = true
                            isAlphaClick = true
                            srcRes = R.mipmap.icon_main_delete
                        }

                        ui_LinearLayout("layoutContent") {
                            width = -1
                            marginLeft = 45
                            ui_LinearLayout {
                                width = -1
                                orientation = LinearLayout.HORIZONTAL
                                ui_Text("textTitle") {
                                    width = 0
                                    weight = 1.0
                                    textSize = 15
                                    marginTop = 14
                                    marginBottom = 5
                                    hintColor = KtColor.text
                                }
                                ui_Image("buttonLocation") {
                                    width = 48
                                    height = 48
                                    padding = 15
                                    isAlphaClick = true
                                    srcRes = R.mipmap.icon_location2
                                }
                            }
                            // The negative top margin cancels the extra top padding, widening the
                            // tap area upward without moving the address text.
                            ui_LinearLayout("viewAddress") {
                                width = -1
                                isAlphaClick = true
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 15
                                marginTop = -15
                                paddingBottom = 16
                                ui_Text("textAddress") {
                                    width = 0
                                    weight = 1.0
                                    marginRight = 15
                                    textColor = KtColor.grayDeep
                                    hint = "请添加详细地址"
                                }
                                ui_Image("imageArrow") {
                                    width = 13
                                    height = 15
                                    marginLeft = -5
                                    marginRight = 15
                                    layoutGravity= Gravity.CENTER_VERTICAL
                                    srcRes = R.mipmap.kt_arrow_right_black
                                }
                            }
                            ui_View("lineBase") {
                                height = "1"
                                width = -1
                                marginRight = 15
                                bg = KtColor.lineDeep
                            }
                        }
                    }
                }
                // Each bind recomputes every view's state from isInfo, the row position and the
                // list size, because recycled rows keep whatever the previous item set.
                itemConvert { adapter, position, item ->
                    val lineTop: KtView = findView("lineTop")
                    val lineBottom: KtView = findView("lineBottom")
                    val lineBase: KtView = findView("lineBase")
                    val buttonDelete: KtImageView = findView("buttonDelete")
                    val imageTitle: KtImageView = findView("imageTitle")
                    val textTitle: KtTextView = findView("textTitle")
                    val textAddress: KtTextView = findView("textAddress")
                    val imageArrow: KtImageView = findView("imageArrow")
                    val viewAddress: KtLinearLayout = findView("viewAddress")
                    val buttonLocation: KtImageView = findView("buttonLocation")

                    // The first row hides its upper connector and the last row hides its lower
                    // connector and divider; with three rows, row 0 shows only the lower parts,
                    // row 1 shows all and row 2 shows only lineTop.
                    lineTop.visibility = if (position > 0) View.VISIBLE else View.GONE
                    lineBottom.visibility = if (position < adapter.data.size - 1) View.VISIBLE else View.GONE
                    lineBase.visibility = if (position < adapter.data.size - 1) View.VISIBLE else View.GONE
                    // Only intermediate stops (typeID 2) can be deleted, and only in edit mode, so
                    // the start and end rows always stay.
                    buttonDelete.visibility = if (!isInfo && item.typeID == 2) View.VISIBLE else View.GONE
                    imageArrow.visibility = if (!isInfo) View.VISIBLE else View.GONE
                    viewAddress.isAlphaClick = !isInfo
                    when (item.typeID) {
                        1 -> {
                            imageTitle.setImageResource(R.mipmap.icon_goods_trans_icon_start)
                            textTitle.hint = if (isInfo) "" else "添加始发地"
                        }
                        2 -> {
                            imageTitle.setImageResource(R.mipmap.icon_goods_trans_icon_ing)
                            // The hint carries the row position, so the first stop after the start
                            // at position 1 shows number 1.
                            textTitle.hint = if (isInfo) "" else "添加经停点$position"
                        }
                        3 -> {
                            imageTitle.setImageResource(R.mipmap.icon_goods_trans_icon_end)
                            textTitle.hint = if (isInfo) "" else "添加终点地"
                        }
                    }
                    // In read-only mode empty fields show no hint instead of an invitation to add
                    // data.
                    textAddress.hint = if (isInfo) "" else "请添加详细地址"
                    textTitle.text = item.pcArea
                    textAddress.text = item.detailedAddress

                    // Removes the row at the position captured when this row was bound.
                    buttonDelete.setOnClickListener { adapter.remove(position) }

                    // Opens the map with the item's coordinates and address; unlike the address
                    // row this is not blocked by isInfo.
                    buttonLocation.setDelayClickListener {
                        openIntent(MapPositionActivity::class)
                                .putExtra("latitude", item.latitude)
                                .putExtra("longitude", item.longitude)
                                .putExtra("desc", item.detailedAddress)
                                .start()
                    }
                    viewAddress.setDelayClickListener {
                        // The listener stays attached in read-only mode, so the flag is checked
                        // again at click time.
                        if (!isInfo) {
                            openIntent(SiteAddActivity::class)
                                    .putExtra("bean", item)
                                    .onResultOk { data ->
                                        val bean: SiteBean = data.getSerializable("bean") as SiteBean
                                        // The returned bean's fields are copied into the existing
                                        // item, so the list keeps the same object and startSite or
                                        // endSite, if they point to it, see the change.
                                        item.loadFieldsBy(bean)
                                        // The row is found again by identity because its position
                                        // may have shifted since binding; a result of -1, when the
                                        // item was removed meanwhile, skips the refresh.
                                        adapter.data.indexOfFirst { it === item }.takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
                                    }
                                    .start()
                        }
                    }
                }

                // A fresh view starts with an empty start row and an empty end row.
                datas = arrayListOf(SiteBean().also {
                    it.typeID = 1
                }, SiteBean().also {
                    it.typeID = 3
                })
            }
            ui_Text("buttonAdd") {
                paddingH = 10
                paddingV = 7
                marginLeft = 45
                marginTop = 3
                marginBottom = 18
                isAlphaClick = true
                text = "添加经停点"
                textSize = 15
                textColor = KtColor.main
                imageRes = R.mipmap.icon_black_add
                imageColor = KtColor.main
                bg = ui_Shape {
                    strokeColor = KtColor.text
                    strokeDash = 3
                    strokeGap = 2
                    color = 0xFFE8F0FF.toInt()
                    corner = 2
                }
                onClick {
                    // Inserts before the last element so the end site stays last: with [start,
                    // end] the stop goes to index 1, giving [start, stop, end].
                    adapter.addData(adapter.data.size - 1, SiteBean().also {
                        it.typeID = 2
                    })
                }
            }
        }.createView(context, this)
    }

}
