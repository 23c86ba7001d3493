package com.lorsator.mvp.list

import android.view.View
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A list adapter of one row layout: each row is bound by View.convert with the row's view as receiver.
 */
abstract class QuickAdapter<T>(@LayoutRes layout: Int, data: List<T>? = null) : BaseQuickAdapter<T, BaseViewHolder>(layout, data) {

    abstract fun View.convert(holder: BaseViewHolder, bean: T)

    override fun convert(helper: BaseViewHolder, item: T) {
        helper.itemView.convert(helper, item)
    }
}
