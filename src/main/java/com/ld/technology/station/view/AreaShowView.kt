/*
 * Shows a list of AreaBean entries as a four-column grid of name tags, each with a small close
 * icon in its corner. The grid and its adapter are built once in the constructor; after that,
 * every read and change goes through the lazily fetched adapter. Tapping an icon removes that tag
 * and passes its bean to the delete listener. The public remove methods match on the bean's id,
 * cityId or provinceId and change only the grid; they do not call the listener.
 */
package com.ld.technology.station.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ld.technology.station.R
import com.ld.technology.station.bean.AreaBean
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

class AreaShowView : KtFrameLayout {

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
     * Every constructor calls this once, and createView attaches the built tree to this view, so
     * the "list" child exists before the adapter is first read.
     */
    private fun initXML() {
        ui_FrameLayout {
            width = MATCH_PARENT
            ui_List<AreaBean>("list") {
                width = MATCH_PARENT
                type = "grid"
                spanCount = 4
                isScroll = false
                itemAnimator = null
                emptyUI = null
                // The FrameLayout stacks its children, so the 24-unit icon with right gravity sits
                // over the tag's top-right corner. The tag's 8-unit top and right margins leave
                // part of the icon outside the tag.
                itemUI = ui_FrameLayout {
                    ui_Text("textView") {
                        height = WRAP_CONTENT
                        width = MATCH_PARENT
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
                    ui_Image("imageView") {
                        width = 24
                        height = 24
                        padding = 4
                        layoutGravity = Gravity.RIGHT
                        isAlphaClick = true
                        srcRes = R.mipmap.update_close
                        colorFilter = KtColor.lineDeep
                    }
                }
                // The item view is the lambda receiver, so findView looks inside the item
                itemConvert { adapter: BaseQuickAdapter<AreaBean, *>, i: Int, b: AreaBean ->
                    val textView = findView<KtTextView>("textView")
                    val imageView = findView<KtImageView>("imageView")
                    textView.text = b.name
                    // The click removes the item at the position given when the row was bound,
                    // then calls the listener with that row's bean.
                    imageView.setOnClickListener {
                        adapter.remove(i)
                        onDeleteListener?.invoke(b)
                    }
                }
            }
        }.createView(context, this)
    }

    /**
     * Only the close icon on a tag calls this listener; removals made through the public methods
     * do not.
     */
    private var onDeleteListener: ((AreaBean) -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    val adapter: BaseQuickAdapter<AreaBean, *> by lazy {
        findView<KtListView<AreaBean>>("list").uiAdapter!! as BaseQuickAdapter<AreaBean, *>
    }

    fun setOnDeleteListener(on: (AreaBean) -> Unit) {
        onDeleteListener = on
    }

    fun getData(): List<AreaBean> {
        return adapter.data
    }

    fun setData(list: List<AreaBean>) {
        adapter.setNewData(list)
    }

    fun remove(b: AreaBean) {
        remove(b.id)
    }

    /**
     * Scans from the end and stops at the first match, so with duplicate ids only the last
     * matching entry is removed. If nothing matches, the data is left unchanged.
     */
    fun remove(id: String) {
        for (i in getData().size - 1 downTo 0) {
            if (getData()[i].id == id) {
                adapter.remove(i)
                return
            }
        }
    }

    /**
     * Walking downward keeps the indices still to be visited valid after each removal. For
     * example, with size 3 and matches at 0 and 2, index 2 is removed, index 1 is checked
     * unchanged, then index 0 is removed.
     */
    fun removeByCity(cityId: String) {
        for (i in getData().size - 1 downTo 0) {
            if (getData()[i].cityId == cityId) {
                adapter.remove(i)
            }
        }
    }

    /**
     * Same downward scan as removeByCity, but it removes every entry whose provinceId matches.
     */
    fun removeByProvince(provinceId: String) {
        for (i in getData().size - 1 downTo 0) {
            if (getData()[i].provinceId == provinceId) {
                adapter.remove(i)
            }
        }
    }

    fun add(b: AreaBean) {
        adapter.addData(b)
    }

}
