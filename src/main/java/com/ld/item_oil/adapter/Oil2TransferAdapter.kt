/*
 * Fills one list row of the item_oil2_transfer_apply layout from an Oil2TransferBean, and makes a
 * tap on the row open Oil2TransferInfoActivity with the bean's id as the "id" extra.
 */
package com.ld.item_oil.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.item_oil.R
import com.ld.item_oil.ui.oil2.Oil2TransferInfoActivity
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import kotlinx.android.synthetic.main.item_oil2_transfer_apply.view.*

class Oil2TransferAdapter :
    QuickAdapter<Oil2TransferBean>(R.layout.item_oil2_transfer_apply) {

    override fun View.convert(holder: BaseViewHolder, bean: Oil2TransferBean) {
        textTitle.text = "申请划拨  ${bean.amount}元"
        textCompany.text = "批次号：${bean.transferBatch}"
        textTime.text = "时间：${bean.handleTime}"
        textStatus.text = bean.statusTxt
        // Only status 4 counts as success. 0 (processing), 6 (failed) and any other value show
        // red.
        if (bean.status != 4) {
            textStatus.setTextColor(KtColor.red)
        } else {
            textStatus.setTextColor(KtColor.success)
        }
        // The listener is set again on every convert, so a reused row opens the bean it now shows.
        viewItem.setDelayClickListener {
            openIntent(Oil2TransferInfoActivity::class)
                .putExtra("id",bean.id)
                .start()
        }
    }
}
