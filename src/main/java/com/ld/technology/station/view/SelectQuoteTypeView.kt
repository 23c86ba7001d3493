/*
 * Offers three fixed payment choices in a non-scrolling grid of three columns and hands each tap
 * to a listener. Construction runs initXML, which sets the grid, attaches the adapter and loads
 * the beans. A tap toggles the bean's isSelect, records it in selectBean, invokes the callback
 * from setOnSelect and rebinds that one position.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.list.QuickAdapter
import com.lorsator.picker.util.PickerBean

class SelectQuoteTypeView : KtRecyclerView {

    private val activity by lazy { context as BaseActivity }

    /**
     * Initialized before any constructor body runs, which initXML relies on when it sets this as
     * the adapter.
     */
    private val thisAdapter: QuickAdapter<PickerBean> =
        object : QuickAdapter<PickerBean>(R.layout.item_select_price_type) {
            override fun View.convert(holder: BaseViewHolder, bean: PickerBean) {
                findViewById<KtTextView>(R.id.textView).text = bean.name
                findViewById<KtTextView>(R.id.textView)
                    .setBackgroundResource(if (bean.isSelect) R.drawable.shape_select_type else R.color.kt_bg)
                findViewById<KtTextView>(R.id.textView)
                    .setTextColor(if (bean.isSelect) KtColor.main else KtColor.text)
                findViewById<KtTextView>(R.id.textView)
                    .setOnClickListener {
                        // Toggling touches only this bean and leaves the others' flags alone, so
                        // the grid does not enforce a single choice.
                        bean.isSelect = !bean.isSelect
                        selectBean = bean
                        onSelect?.invoke(bean)
                        notifyItemChanged(holder.layoutPosition)
                    }
            }
        }

    /**
     * Holds the most recently tapped bean even when that tap turned its flag off, and is written
     * only by the click handler.
     */
    var selectBean: PickerBean? = null
        private set

    private var onSelect: ((PickerBean) -> Unit)? = null

    /**
     * Keeps one listener, and a later call replaces the earlier one.
     */
    fun setOnSelect(onSelect: (PickerBean) -> Unit) {
        this.onSelect = onSelect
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


    private fun initXML() {
        isScroll = false
        layoutManager = GridLayoutManager(context, 3)
        itemAnimator = null
        adapter = thisAdapter

        // Three entries across three columns give a single row.
        val list = arrayListOf(
            PickerBean("", "预付"),
            PickerBean("", "到付"),
            PickerBean("", "尾款"),
        )
        thisAdapter.setNewData(list)
    }


}
