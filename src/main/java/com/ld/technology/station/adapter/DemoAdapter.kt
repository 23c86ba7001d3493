/*
 * convert is empty, so each DemoBean row shows item_list exactly as the layout defines it.
 */
package com.ld.technology.station.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.technology.station.R
import com.ld.technology.station.bean.DemoBean
import com.lorsator.mvp.list.QuickAdapter

class DemoAdapter : QuickAdapter<DemoBean>(R.layout.item_list) {
    override fun View.convert(holder: BaseViewHolder, bean: DemoBean) {
    }
}
