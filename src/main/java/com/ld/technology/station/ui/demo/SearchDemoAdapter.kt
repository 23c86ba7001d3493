/*
 * Binds SearchDemoActivity.Bean rows to the given item layout; each bound row's viewItem gets a
 * delayed click listener with an empty body.
 */
package com.ld.technology.station.ui.demo

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.item_message.view.*

class SearchDemoAdapter(layoutId: Int) :
    QuickAdapter<SearchDemoActivity.Bean>(layoutId) {
    override fun View.convert(
        holder: BaseViewHolder,
        bean: SearchDemoActivity.Bean
    ) {
        viewItem.setDelayClickListener {
        }
    }

}
