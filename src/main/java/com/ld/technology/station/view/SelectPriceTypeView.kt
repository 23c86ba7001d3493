/*
 * Shows three fixed choices as a non-scrolling three-column grid and reports taps to a caller.
 * Each constructor runs initXML to attach the adapter and load the list. A tap flips that bean's
 * isSelect, stores it in selectBean, calls the listener set by setOnSelect, and rebinds the cell
 * so its colors follow the flag.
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

class SelectPriceTypeView : KtRecyclerView {

    private val activity by lazy { context as BaseActivity }

    /**
     * Built as a property initializer, so it already exists when a constructor body calls initXML
     * and assigns it as the adapter.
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
                        // Only the tapped bean is flipped, so several cells can look selected at
                        // once, and a second tap clears the flag while still reporting the bean.
                        bean.isSelect = !bean.isSelect
                        this@SelectPriceTypeView.selectBean = bean
                        this@SelectPriceTypeView.onSelect?.invoke(bean)
                        notifyItemChanged(holder.layoutPosition)
                    }
            }
        }

    /**
     * Holds the last bean tapped, whether that tap set or cleared its flag, and stays null until
     * the first tap.
     */
    var selectBean: PickerBean? = null
        private set

    private var onSelect: ((PickerBean) -> Unit)? = null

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
        // With no item animator, notifyItemChanged redraws the tapped cell in place without the
        // default change animation.
        itemAnimator = null
        adapter = thisAdapter

        // Three items with a span count of 3 fill exactly one row.
        val list = arrayListOf(
            PickerBean("", "一口价"),
            PickerBean("", "竞价"),
            PickerBean("", "指派"),
        )
        thisAdapter.setNewData(list)
    }


}
