/*
 * List adapter that binds Bean rows to the given item layout; convert currently sets nothing on
 * the row views.
 */
package com.ld.technology.station.ui.item1_goods.publisher.customer

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsator.mvp.list.QuickAdapter

class SelectCustomerAdapter(layoutId: Int) : QuickAdapter<SelectCustomerActivity.Bean>(layoutId) {


    override fun View.convert(holder: BaseViewHolder, bean: SelectCustomerActivity.Bean) {

    }


}
